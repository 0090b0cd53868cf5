/*
 * Lists service questions as text rows, with a divider under every row except the last.
 */
package com.fentera.travelclient.home.ui.adapter

import android.view.View
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.ServiceQuestionData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class ServiceQuestionAdapter : BaseQuickAdapter<ServiceQuestionData, BaseViewHolder>(R.layout.item_question) {

    override fun convert(holder: BaseViewHolder?, item: ServiceQuestionData?) {
        bind(holder, item)
    }

    /**
     * The divider check uses indexOf, which finds the first equal item. With three distinct items,
     * only index 2 equals itemCount minus one and hides its line.
     */
    private fun bind(holder: BaseViewHolder?, data: ServiceQuestionData?) {
        holder ?: return
        holder.setText(R.id.tvQuestion, data?.content)
        // 最后一项隐藏分割线
        holder.getView<View>(R.id.viewLine).setShow(mData.indexOf(data) != itemCount - 1)
    }
}
