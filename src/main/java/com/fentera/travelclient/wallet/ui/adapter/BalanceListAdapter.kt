/*
 * Binds one campus account per row of a balance list, with convert handing each row to
 * bindBalance. The lone row, or the row at adapter position 0 when there are several, gets the
 * "当前区域" suffix and the card background, and every other row clears its background. Each row shows
 * the total of balance plus virtualBalance, the deposit, and the two amounts on their own, all
 * through NumberUtils.formatDecimal. Only the row whose campus equals UserSession.campusId shows
 * the recharge button and registers it with the adapter's child-click listener.
 */
package com.fentera.travelclient.wallet.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.CampusUserDO
import com.fentera.travelclient.common.user.UserSession
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class BalanceListAdapter : BaseQuickAdapter<CampusUserDO, BaseViewHolder>(R.layout.item_balance_list) {
    override fun convert(helper: BaseViewHolder?, item: CampusUserDO?) {
        bindBalance(helper, item)
    }

    /**
     * A null campusUser returns before touching any view, so the holder keeps whatever it showed
     * before.
     */
    protected fun bindBalance(holder: BaseViewHolder?, campusUser: CampusUserDO?) {
        if (campusUser == null) {
            return
        }

        holder?.run {
            // With a single row, that row counts as the current area whatever its position.
            if (itemCount == 1) {
                getView<TextView>(R.id.tvCampus).text = "${campusUser.campusName} (当前区域)"
                getView<LinearLayout>(R.id.llRoot).setBackgroundResource(R.drawable.bg_wallet_ride_card_root)
            } else {
                when (adapterPosition) {
                    0 -> {
                        getView<TextView>(R.id.tvCampus).text = "${campusUser.campusName} (当前区域)"
                        getView<LinearLayout>(R.id.llRoot).setBackgroundResource(R.drawable.bg_wallet_ride_card_root)
                    }

                    // This branch and else set the same text and clear the background, so with two
                    // or more rows only position 0 looks different.
                    itemCount - 1 -> {
                        getView<TextView>(R.id.tvCampus).text = campusUser.campusName
                        getView<LinearLayout>(R.id.llRoot).background = null
                    }

                    else -> {
                        getView<TextView>(R.id.tvCampus).text = campusUser.campusName
                        getView<LinearLayout>(R.id.llRoot).background = null
                    }
                }
            }

            // The total is summed with add before formatting, so balance 10.00 and virtualBalance
            // 5.00 reach formatDecimal as 15.00.
            setText(R.id.tvTotalBalance, NumberUtils.formatDecimal(campusUser.balance.add(campusUser.virtualBalance)))
            setText(R.id.tvDeposit, "押金 ￥${NumberUtils.formatDecimal(campusUser.deposit)}")
            setText(R.id.tvRepaidBalance, NumberUtils.formatDecimal(campusUser.balance))
            setText(R.id.tvGiftBalance, NumberUtils.formatDecimal(campusUser.virtualBalance))

            getView<TextView>(R.id.tvRecharge).let {
                // Only the campus matching UserSession.campusId shows the recharge button. Its
                // click goes through the adapter's child-click listener.
                if (campusUser.campus == UserSession.campusId) {
                    setShow(it, true)
                    addOnClickListener(R.id.tvRecharge)
                } else {
                    setShow(it, false)
                }
            }
        }
    }
}
