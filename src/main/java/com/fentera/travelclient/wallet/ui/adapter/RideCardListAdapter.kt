/*
 * Binds ride-card options, each showing days and ride count as "N天·M次" plus the cost, and
 * highlights one selected card. Once selectedUuid is set, the card with that uuid gets the
 * selected background. Until then, the first item in data looks selected. setSelectedUuid stores
 * the uuid and refreshes every row.
 */
package com.fentera.travelclient.wallet.ui.adapter

import android.widget.LinearLayout
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.RideCardData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class RideCardListAdapter : BaseQuickAdapter<RideCardData, BaseViewHolder>(R.layout.item_ride_card_details) {
    private var selectedUuid: String? = null

    override fun convert(helper: BaseViewHolder?, item: RideCardData?) {
        bindRideCard(helper, item)
    }

    protected fun bindRideCard(holder: BaseViewHolder?, data: RideCardData?) {
        holder?.run {
            with(StringBuilder()) {
                // effectDay 30 and totalTimes 10 give "30天·10次"; with only totalTimes the text is
                // "·10次".
                if (data?.effectDay != null) { append("${data.effectDay}天") }
                if (data?.totalTimes != null) { append("·${data.totalTimes}次") }
                setText(R.id.tvDaysAndTimes, "$this")
            }

            // A null cost sets nothing on tvCost in this bind.
            data?.cost?.let {
                setText(R.id.tvCost, "${NumberUtils.formatDecimal(data.cost)}元")
            }

            // 处理选中状态
            if (data?.uuid != null) {
                if (selectedUuid != null) {
                    if (data.uuid == selectedUuid) {
                        getView<LinearLayout>(R.id.llRideCard).setBackgroundResource(R.drawable.shape_coupon_card_selected)
                    } else {
                        getView<LinearLayout>(R.id.llRideCard).setBackgroundResource(R.drawable.shape_coupon_card_unselected)
                    }
                } else {
                    // 初始默认选中第一条数据（有数据的情况下）
                    if (this@RideCardListAdapter.data.indexOf(data) == 0) {
                        // Before any uuid is chosen, only the first item in data looks selected.
                        // Other rows look unselected.
                        getView<LinearLayout>(R.id.llRideCard).setBackgroundResource(R.drawable.shape_coupon_card_selected)
                    } else {
                        getView<LinearLayout>(R.id.llRideCard).setBackgroundResource(R.drawable.shape_coupon_card_unselected)
                    }
                }
            }
        }
    }

    fun setSelectedUuid(uuid: String?) {
        selectedUuid = uuid
        notifyDataSetChanged()
    }
}
