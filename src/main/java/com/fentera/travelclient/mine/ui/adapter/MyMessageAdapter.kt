/*
 * Binds each MyMessageData row into layout_item_my_message. convert hands the holder and item to
 * bindMessage, which fills the title, time, subtitle and body text and toggles the detail link.
 */
package com.fentera.travelclient.mine.ui.adapter

import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.MyMessageData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class MyMessageAdapter : BaseQuickAdapter<MyMessageData, BaseViewHolder>(R.layout.layout_item_my_message) {

    override fun convert(helper: BaseViewHolder, item: MyMessageData) {
        bindMessage(helper, item)
    }

    protected fun bindMessage(holder: BaseViewHolder?, data: MyMessageData?) {
        if (holder != null) {
            // Null data or null fields fall back to empty text, and the detail link falls back to
            // false. Those views are therefore overwritten on every bind and keep nothing from a
            // recycled row.
            holder.getView<TextView>(R.id.tvTitle1).text = data?.topTitle ?: ""
            holder.getView<TextView>(R.id.tvCreateTime).text = DateUtils.format(
                data?.createTime
            )
            holder.getView<TextView>(R.id.tvTitle2).text = data?.title ?: ""
            holder.getView<TextView>(R.id.tvContent).text = data?.content ?: ""
            holder.getView<LinearLayout>(R.id.llCheckDetail).setShow(data?.showDetail ?: false)
        }
    }
}
