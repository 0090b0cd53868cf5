/*
 * Binds bill records to item_order_record rows. BaseQuickAdapter calls convert for each row it
 * shows, which fills the name, large figure, description and formatted time from the item.
 */
package com.fentera.travelclient.wallet.ui.record.adapter

import com.fentera.baselibrary.bus.DateUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.OrderRecordItemData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 账单明细列表
 */
class OrderRecordAdapter : BaseQuickAdapter<OrderRecordItemData, BaseViewHolder>(R.layout.item_order_record) {
    override fun convert(helper: BaseViewHolder?, item: OrderRecordItemData?) {
        // A null holder or item leaves the row as it was.
        if (helper == null || item == null) return
        helper.setText(R.id.tvName, item.name)
        helper.setText(R.id.tvLargeData, item.largeData)
        helper.setText(R.id.tvDesc, item.desc)
        helper.setText(R.id.tvTime, DateUtils.format(item.timestamp))
    }
}
