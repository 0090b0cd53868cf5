/*
 * Fills each complaint row with the complaint's content and its creation time, formatted by
 * DateUtils. clearData empties the backing list and redraws the list, which the list screen uses
 * when a first page comes back empty.
 */
package com.fentera.travelclient.home.ui.complaint

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.ComplainListData

class ComplaintRecordAdapter :
    BaseQuickAdapter<ComplainListData, BaseViewHolder>(R.layout.layout_item_complaint_record) {
    override fun convert(helper: BaseViewHolder?, item: ComplainListData?) {
        helper?.getView<TextView>(R.id.tvContent)?.text = item?.content

        helper?.getView<TextView>(R.id.tvTime)?.text = DateUtils.format(item?.createTime)
    }

    fun clearData() {
        mData.clear()
        notifyDataSetChanged()
    }
}
