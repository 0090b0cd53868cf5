/*
 * Binds each cost line of an order to a row, showing the item's name and its cost run through
 * NumberUtils.formatDecimal with 元 appended.
 */
package com.fentera.travelclient.home.ui.adapter

import com.fentera.baselibrary.bus.NumberUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.OrderItemDTOS
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 费用详情
 */
class CastDetailsListAdapter : BaseQuickAdapter<OrderItemDTOS, BaseViewHolder>(R.layout.item_cast_details) {
    override fun convert(holder: BaseViewHolder?, item: OrderItemDTOS?) {
        bind(holder,item)
    }

    private fun bind(holder: BaseViewHolder?,dtos: OrderItemDTOS?) {
        holder?.setText(R.id.tvCastName,dtos?.name)
        // The currency character is added after formatting, so the row reads as whatever
        // formatDecimal returns for the cost, directly followed by 元.
        holder?.setText(R.id.tvCast,"${NumberUtils.instance.formatDecimal(dtos?.cost)}元")
    }
}
