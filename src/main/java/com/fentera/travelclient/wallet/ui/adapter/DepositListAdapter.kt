/*
 * Binds one deposit row per campus; the row at adapter position 0 is marked as the current area
 * and gets the card background. The status string picks the action button's label and style for
 * "pay", "apply", "cancel" and "fail", and hides the button for any other value. Each button click
 * passes the row's DepositListData to the handler set through setClickHandler, and with no handler
 * set the click does nothing.
 */
package com.fentera.travelclient.wallet.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.DepositListData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class DepositListAdapter : BaseQuickAdapter<DepositListData, BaseViewHolder>(R.layout.item_deposit_list) {
    private var clickHandler: ((DepositListData) -> Unit)? = null

    override fun convert(helper: BaseViewHolder?, item: DepositListData?) {
        bindDeposit(helper, item)
    }

    protected fun bindDeposit(holder: BaseViewHolder?, data: DepositListData?) {
        if (data == null) {
            return
        }

        holder?.run {
            // Unlike BalanceListAdapter, position 0 alone decides the current-area style, with no
            // special case for a single row.
            if (adapterPosition == 0) {
                setText(R.id.tvCampus, "${data.campusName} （当前区域）")
                getView<LinearLayout>(R.id.llRoot).setBackgroundResource(R.drawable.bg_wallet_ride_card_root)
            } else {
                setText(R.id.tvCampus, "${data.campusName}")
                getView<LinearLayout>(R.id.llRoot).background = null
            }

            // The deposit is put into the string as it is, without NumberUtils formatting.
            setText(R.id.tvDeposit, "押金：￥${data.deposit}")
            setText(R.id.tvDepositDesc, data.desc)

            val button = getView<TextView>(R.id.tvCheckDetails)
            // The button is shown first so that a reused row whose button was hidden by the else
            // branch becomes visible again when its status matches.
            setShow(button, true)
            when (data.status) {
                "pay" -> {
                    button.text = "缴纳押金"
                    button.setBackgroundResource(R.drawable.bg_brown_radius_20)
                    button.setTextColor(mContext.resources.getColor(android.R.color.white))
                }
                "apply" -> {
                    button.text = "申请退押金"
                    button.setBackgroundResource(R.drawable.bg_brown_t_radius_20)
                    button.setTextColor(mContext.resources.getColor(R.color.brown))
                }
                "cancel" -> {
                    button.text = "取消申请"
                    button.setBackgroundResource(R.drawable.bg_gray_t_radius_20)
                    button.setTextColor(mContext.resources.getColor(R.color.subLightText))
                }
                "fail" -> {
                    button.text = "联系客服"
                    button.setBackgroundResource(R.drawable.bg_gray_t_radius_20)
                    button.setTextColor(mContext.resources.getColor(R.color.subLightText))
                }
                else -> {
                    setShow(button, false)
                }
            }

            // The listener is set even when the button is hidden, and it captures the data of this
            // bind.
            button.setOnClickListener {
                clickHandler?.invoke(data)
            }
        }
    }

    /**
     * This replaces any earlier handler, and rows already bound use the new one because clicks
     * read the field.
     */
    fun setClickHandler(handle: (DepositListData) -> Unit) {
        clickHandler = handle
    }
}
