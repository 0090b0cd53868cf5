/*
 * Binds coupon rows that show the cost, a "满X元减Y元" condition, a validity range and a use-button.
 * The button's look depends on which coupon uuid is marked used. setUsedCouponUuid stores that
 * uuid for later binds. updateUsedState restyles rows already laid out without rebinding them or
 * storing the uuid. Each row registers rlCoupon with the child-click listener, and clearData
 * empties the list and refreshes it.
 */
package com.fentera.travelclient.wallet.ui.adapter

import android.graphics.Color
import android.widget.TextView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.CouponData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CouponListAdapter : BaseQuickAdapter<CouponData, BaseViewHolder>(R.layout.item_coupon) {
    /**
     * While this is null, bindCoupon leaves tvUseCoupon with the look it got from the layout or an
     * earlier bind.
     */
    private var usedCouponUuid: String? = null

    override fun convert(helper: BaseViewHolder?, item: CouponData?) {
        bindCoupon(helper, item)
    }

    protected fun bindCoupon(holder: BaseViewHolder?, data: CouponData?) {
        holder?.run {
            setText(R.id.tvCouponCost, NumberUtils.formatDecimal(data?.cost))
            setText(R.id.tvCouponDetails, "满${NumberUtils.formatDecimal(data?.condition)}元减${NumberUtils.formatDecimal(data?.cost)}元")
            // Each date is added only when present, so with only endTime the range starts with
            // "-", and with neither date only the "使用有效期：" label remains.
            with(StringBuilder()) {
                if (data?.startTime != null) {
                    append(DateUtils.format(data?.startTime, "yyyy.MM.dd"))
                }
                if (data?.endTime != null) {
                    append("-")
                    append(DateUtils.format(data?.endTime, "yyyy.MM.dd"))
                }
                setText(R.id.tvCouponTime, "使用有效期：$this")
            }

            // 标记已使用的优惠券
            if (usedCouponUuid != null) {
                // Only the matching coupon gets the grey "已使用" style, and every other coupon gets
                // the "去使用" style.
                if (data?.uuid == usedCouponUuid) {
                    getView<TextView>(R.id.tvUseCoupon).apply {
                        setBackgroundResource(R.drawable.bg_preferential_use)
                        text = "已使用"
                        setTextColor(Color.parseColor("#D2D2D2"))
                    }
                } else {
                    getView<TextView>(R.id.tvUseCoupon).apply {
                        setBackgroundResource(R.drawable.bg_use_this)
                        text = "去使用"
                        setTextColor(Color.parseColor("#C09A51"))
                    }
                }
            }

            addOnClickListener(R.id.rlCoupon)
        }
    }

    /**
     * Restyles the tvUseCoupon of each index in data on the view found by getViewByPosition. A
     * null uuid matches nothing, so every row gets "去使用". The uuid is not kept, so a later bind
     * uses usedCouponUuid again.
     */
    fun updateUsedState(uuid: String?) {
        for (i in 0 until data.size) {
            val view = getViewByPosition(i, R.id.tvUseCoupon) as TextView
            if (uuid != null && data[i].uuid == uuid) {
                // 已使用
                view.setBackgroundResource(R.drawable.bg_preferential_use)
                view.text = "已使用"
                view.setTextColor(Color.parseColor("#D2D2D2"))
            } else {
                // 使用优惠券
                view.setBackgroundResource(R.drawable.bg_use_this)
                view.text = "去使用"
                view.setTextColor(Color.parseColor("#C09A51"))
            }
        }
    }

    /**
     * Only stores the uuid and calls no notify method, so the new state shows when rows are next
     * bound.
     */
    fun setUsedCouponUuid(uuid: String?) { usedCouponUuid = uuid }

    fun clearData() {
        data.clear()
        notifyDataSetChanged()
    }
}
