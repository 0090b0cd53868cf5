/*
 * Binds each AppVipData rule row with the same layout, view ids and steps as the header adapter.
 * bindRule sets tvVipHead from the title and loads the icon into ivVipHead through ImageUtils with
 * mContext.
 */
package com.fentera.travelclient.mine.ui.adapter

import android.widget.ImageView
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.AppVipData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VipDetailsRuleAdapter :
    BaseQuickAdapter<AppVipData, BaseViewHolder>(R.layout.item_vip_details_head) {

    override fun convert(helper: BaseViewHolder, item: AppVipData) {
        bindRule(helper, item)
    }

    protected fun bindRule(holder: BaseViewHolder?, data: AppVipData?) {
        if (holder != null) {
            holder.setText(R.id.tvVipHead, data?.title)

            val ruleIv = holder.getView<ImageView>(R.id.ivVipHead)
            ImageUtils.loadImage(mContext, data?.icon, ruleIv)
        }
    }
}
