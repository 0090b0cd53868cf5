/*
 * Binds each trip to an item_my_trip row showing bike type, formatted start time, bike code, cost
 * in yuan, pay-status colouring and ride duration. convert hands each row to bindItem, and
 * clearItems lets the activity empty the list when a first page comes back empty.
 */
package com.fentera.travelclient.mine.ui

import android.widget.TextView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.MyTripData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 功能: 我的行程
 */
class MyTripAdapter : BaseQuickAdapter<MyTripData, BaseViewHolder>(R.layout.item_my_trip) {

    override fun convert(holder: BaseViewHolder?, item: MyTripData?) {
        bindItem(holder, item)
    }

    //显示订单列表
    protected fun bindItem(holder: BaseViewHolder?, data: MyTripData?) {
        if (holder != null) {
            holder.setText(R.id.tvBikeType, data?.bikeTypeName)
            holder.setText(R.id.tvStartTime, "${DateUtils.format(data?.startTime)}")
            // A null trip or bike code appears as the text "null" through the string template.
            holder.setText(R.id.tvBikeCode, "${data?.bikeCode}")
            val tvTotalCost = holder.getView<TextView>(R.id.tvTotalCost)
            val tvPayStatus = holder.getView<TextView>(R.id.tvPayStatus)
            tvTotalCost.text = "${NumberUtils.formatDecimal(data?.totalCost)}" + "元"
            // Paid trips show status and cost in the main text colour, unpaid trips in the light
            // colour. When pay is null, neither colour is set.
            data?.pay?.let {
                if (it) {
                    tvPayStatus.text = ""
                    tvPayStatus.setTextColor(mContext.resources.getColor(R.color.mainText))
                    //价格深色
                    tvTotalCost.setTextColor(mContext.resources.getColor(R.color.mainText))
                } else {
                    tvPayStatus.text = ""
                    tvPayStatus.setTextColor(mContext.resources.getColor(R.color.lightText))
                    //价格浅色
                    tvTotalCost.setTextColor(mContext.resources.getColor(R.color.lightText))
                }
            }
            val returnTime=data?.returnTime
            val startTime=data?.startTime
            // Duration is the raw difference; for example, start 1000 and return 4000 pass 3000 to
            // the formatter. If either time is missing, the field is cleared so a reused row shows
            // no old value.
            if (returnTime != null&&startTime!=null) {
                holder.setText(R.id.tvRideTime, "${DateUtils.DurationFormatter.format(returnTime - startTime)}")
            } else {
                holder.setText(R.id.tvRideTime, "")
            }
        }
    }

    fun clearItems() {
        mData.clear()
        notifyDataSetChanged()
    }

}
