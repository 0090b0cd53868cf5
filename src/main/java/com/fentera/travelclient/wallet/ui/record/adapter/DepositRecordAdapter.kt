/*
 * Binds deposit records to item_deposit_record rows. BaseQuickAdapter calls convert for each row
 * it shows, and clearData empties the adapter's own list.
 */
package com.fentera.travelclient.wallet.ui.record.adapter

import com.fentera.baselibrary.bus.DateUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.DepositRecordListData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 押金明细列表
 */
class DepositRecordAdapter : BaseQuickAdapter<DepositRecordListData, BaseViewHolder>(R.layout.item_deposit_record) {
    override fun convert(helper: BaseViewHolder?, item: DepositRecordListData?) {
        // A null holder or item leaves the row unbound.
        if (helper == null || item == null) return
        helper.setText(R.id.tvCampus, item.campus)
        // The deposit is shown as it is, followed by 元, with no decimal formatting.
        helper.setText(R.id.tvDeposit, "${item.deposit}元")
        helper.setText(R.id.tvPayMethod, item.payMethod)
        helper.setText(R.id.tvRemark, item.remark)
        helper.setText(R.id.tvTime, DateUtils.format(item.timestamp))
    }

    fun clearData() {
        // Clears the backing list in place, so notifyDataSetChanged is needed or the list keeps
        // showing stale rows.
        data.clear()
        notifyDataSetChanged()
    }
}
