/*
 * Binds each UserRideCardData row of item_ride_card_list: the title joins the card's bike types,
 * the description joins whichever usage limits of cardUserDTO are non-null, and the end-time line
 * shows the formatted endTime. convert hands every row to bindCard, which returns without touching
 * the row when either the holder or the item is null.
 */
package com.fentera.travelclient.wallet.ui.adapter

import com.fentera.baselibrary.bus.DateUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.UserRideCardData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class UserRideCardListAdapter :
    BaseQuickAdapter<UserRideCardData, BaseViewHolder>(R.layout.item_ride_card_list) {

    override fun convert(helper: BaseViewHolder?, item: UserRideCardData?) {
        bindCard(helper, item)
    }

    protected fun bindCard(helper: BaseViewHolder?, data: UserRideCardData?) {
        if (helper == null || data == null) return
        val bikeTypeList = data.bikeTypeList
        // A null or empty type list clears tvTitle.
        if (!bikeTypeList.isNullOrEmpty()) {
            // Types are joined with the 、 separator, with none after the last one, and then the
            // 骑行卡 suffix is added; for example ["A", "B"] gives "A、B骑行卡".
            val stringBuilder = StringBuilder()
            for (i in 0 until bikeTypeList.size) {
                if (i == bikeTypeList.size - 1) {
                    stringBuilder.append(bikeTypeList[i])
                } else {
                    stringBuilder.append(bikeTypeList[i])
                    stringBuilder.append("、")
                }
            }
            helper.setText(R.id.tvTitle, stringBuilder.toString() + "骑行卡")
        } else {
            helper.setText(R.id.tvTitle, "")
        }
        // Each non-null limit adds its own labelled segment, and every segment but the last ends
        // with a space. With only totalTimes 3 and todayTimes 1 set, the text is "可抵扣3次 今天剩余1次 ".
        // With all four null, tvDes is set to an empty string.
        val stringBuilder = StringBuilder()
        if (data.cardUserDTO.totalTimes != null) {
            stringBuilder.append("可抵扣" + data.cardUserDTO.totalTimes + "次 ")
        }
        if (data.cardUserDTO.totalCost != null) {
            stringBuilder.append("可抵扣" + data.cardUserDTO.totalCost + "元 ")
        }
        if (data.cardUserDTO.todayTimes != null) {
            stringBuilder.append("今天剩余" + data.cardUserDTO.todayTimes + "次 ")
        }
        if (data.cardUserDTO.todayCost != null) {
            stringBuilder.append("每次可抵扣" + data.cardUserDTO.todayCost + "元")
        }

        helper.setText(R.id.tvDes, stringBuilder.toString())
        // tvEndTime shows the end time when present and is cleared otherwise.
        if (data.cardUserDTO.endTime != null) {
            helper.setText(
                R.id.tvEndTime,
                "截至日期：" + DateUtils.format(data.cardUserDTO.endTime)
            )
        } else {
            helper.setText(R.id.tvEndTime, "")
        }
    }
}
