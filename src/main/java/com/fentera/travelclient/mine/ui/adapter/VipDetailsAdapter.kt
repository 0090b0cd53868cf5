/*
 * Renders the VIP price packages as selectable rows. convert passes each item to bindVipDetails,
 * which writes the days, the price, the struck-through original price and the discount remark. It
 * shows a hot or recommend badge from the tag, and picks the row background by comparing the
 * item's package with the selected row's. Selection lives in selectedPosition, which is set
 * through setSelectedPosition; that call rebinds every row.
 */
package com.fentera.travelclient.mine.ui.adapter

import android.graphics.Paint
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.AppVipItemVO
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VipDetailsAdapter : BaseQuickAdapter<AppVipItemVO, BaseViewHolder>(R.layout.item_vip_details) {
    /**
     * Stays null until setSelectedPosition is first called, and while it is null, bind leaves the
     * llVip background untouched.
     */
    private var selectedPosition: Int? = null

    override fun convert(helper: BaseViewHolder, item: AppVipItemVO) {
        bindVipDetails(helper, item)
    }

    protected fun bindVipDetails(holder: BaseViewHolder?, vo: AppVipItemVO?) {
        if (holder != null) {
            holder.setText(R.id.tvDays, "${vo?.days}天")
            holder.setText(R.id.tvVipPrise, NumberUtils.formatDecimal(vo?.price).toString())
            holder.getView<TextView>(R.id.tvOriginalCost).apply {
                paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
                text = vo?.originalPrice
            }
            holder.setText(R.id.tvDesc, vo?.discountRemark)

            // Only the exact tags 热卖 and 推荐 show the badge frame. Any other tag, or a null one,
            // hides the frame and leaves the two icons as they were.
            when (vo?.tag) {
                "热卖" -> {
                    holder.getView<FrameLayout>(R.id.flVipSelected).setShow(true)
                    holder.getView<ImageView>(R.id.ivVipSelectedHot).setShow(true)
                    holder.getView<ImageView>(R.id.ivVipSelectedRecommend).setShow(false)
                }

                "推荐" -> {
                    holder.getView<FrameLayout>(R.id.flVipSelected).setShow(true)
                    holder.getView<ImageView>(R.id.ivVipSelectedHot).setShow(false)
                    holder.getView<ImageView>(R.id.ivVipSelectedRecommend).setShow(true)
                }

                else -> {
                    holder.getView<FrameLayout>(R.id.flVipSelected).setShow(false)
                }
            }

            selectedPosition?.let { position ->
                val selectedVo = getItem(position) as AppVipItemVO
                holder.getView<RelativeLayout>(R.id.llVip).run {
                    // Matching is by vipPricePackage, not by position, so every row whose package
                    // equals the selected row's package gets shape_vip_selected.
                    if (selectedVo.vipPricePackage == vo?.vipPricePackage) {
                        setBackgroundResource(R.drawable.shape_vip_selected)
                    } else {
                        setBackgroundResource(R.drawable.shape_vip)
                    }
                }
            }
            // Registers llVip as a child click target, so the host's item-child click listener
            // receives taps on it.
            holder.addOnClickListener(R.id.llVip)
        }
    }

    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        notifyDataSetChanged()
    }
}
