/*
 * Binds recharge amount options. Rows with rechargeAmount or giftAmount show a fixed amount, and
 * rows with neither show the custom-amount entry. A giftAmount other than zero shows a gift label
 * and a struck-through sum of recharge plus gift. selectedPosition marks one row with a
 * highlighted background. setSelectedPosition and setCustomCost both refresh every row, and
 * setCustomCost also selects index itemCount - 1.
 */
package com.fentera.travelclient.wallet.ui.adapter

import android.graphics.Paint
import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.RechargeConfigData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import java.math.BigDecimal

class RechargeCostAdapter : BaseQuickAdapter<RechargeConfigData, BaseViewHolder>(R.layout.item_recharge_cost) {
    /**
     * This starts at 0, so the first row is highlighted before any selection.
     */
    private var selectedPosition: Int = 0
    private var customCost: String? = null // 保存自定义的金额

    override fun convert(helper: BaseViewHolder?, item: RechargeConfigData?) {
        bindCost(helper, item)
    }

    protected fun bindCost(holder: BaseViewHolder?, data: RechargeConfigData?) {
        holder?.run {
            val llCost = getView<LinearLayout>(R.id.llCost)
            val tvCustomCost = getView<TextView>(R.id.tvCustomCost)
            val tvCustomCostUnit = getView<TextView>(R.id.tvCustomCostUnit)

            // 普通的充值
            if (data?.rechargeAmount != null || data?.giftAmount != null) {
                setShow(llCost, true)
                setText(R.id.tvCost, NumberUtils.formatDecimal(data?.rechargeAmount))
                setShow(tvCustomCost, false)
            } else {
                // 自定义
                setShow(llCost, false)
                setShow(tvCustomCost, true)

                // A null or empty customCost shows the small grey prompt and hides the unit;
                // otherwise the amount shows in large brown text with the unit.
                if (customCost.isNullOrEmpty()) {
                    setShow(tvCustomCostUnit, false)
                    tvCustomCost.text = "自定义金额"
                    tvCustomCost.setTextColor(mContext.resources.getColor(R.color.subLightText))
                    tvCustomCost.textSize = 11f
                } else {
                    setShow(tvCustomCostUnit, true)
                    tvCustomCost.text = "$customCost"
                    tvCustomCost.setTextColor(mContext.resources.getColor(R.color.brown))
                    tvCustomCost.textSize = 32f
                }
            }

            // 赠送
            if (data?.giftAmount != null && data.giftAmount.compareTo(BigDecimal.ZERO) != 0) {
                getView<LinearLayout>(R.id.llGift).let {
                    setShow(it, true)
                }

                with (getView<TextView>(R.id.tvOriginalCost).paint) {
                    // Setting flags to strike-through alone drops the anti-alias flag, and the
                    // next line sets it again.
                    flags = Paint.STRIKE_THRU_TEXT_FLAG
                    isAntiAlias = true
                }

                with (NumberUtils) { // 上面的数字要增加赠送的金额
                    // For rechargeAmount 100 and giftAmount 20, tvOriginalCost gets formatDecimal
                    // of 120, and tvGift shows 20 after "赠送".
                    setText(R.id.tvOriginalCost, formatDecimal(data?.rechargeAmount?.add(data.giftAmount)))
                    setText(R.id.tvGift, "赠送${formatDecimal(data?.giftAmount)}元")
                }

            } else {
                getView<LinearLayout>(R.id.llGift).let {
                    setShow(it, false)
                }
            }

            // 选中状态
            getView<LinearLayout>(R.id.llRechargeCost).let {
                // layoutPosition is compared with the stored index, so the highlight follows
                // position, not item identity.
                if (selectedPosition == layoutPosition) {
                    it.setBackgroundResource(R.drawable.bg_yellow_t_radius_4)
                } else {
                    it.background = null
                }
            }

        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }

    fun setCustomCost(cost: String?) {
        customCost = cost
        // With an empty list this selects -1, which matches no row.
        setSelectedPosition(itemCount - 1) // 切换到最后一项
    }
}
