/*
 * Shows each description string of a riding card in its own text row.
 */
package com.fentera.travelclient.home.ui.adapter

import com.fentera.travelclient.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 次卡详情列表
 */
class RidingCardDetailsListAdapter:BaseQuickAdapter<String,BaseViewHolder>(R.layout.item_riding_card_description) {
    override fun convert(holder: BaseViewHolder?, item: String?) {
        bind(holder,item)
    }

    private fun bind(holder: BaseViewHolder?,s:String?) {
        holder?.setText(R.id.tvRidingCardDetails,s)
    }
}
