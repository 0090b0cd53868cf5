/*
 * Binds each AppVipData header row. convert passes it to bindHead, which sets the title text and
 * hands the icon reference, the target ImageView and the adapter's mContext to
 * ImageUtils.loadImage.
 */
package com.fentera.travelclient.mine.ui.adapter

import android.widget.ImageView
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.AppVipData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class VipDetailsHeadAdapter :
    BaseQuickAdapter<AppVipData, BaseViewHolder>(R.layout.item_vip_details_head) {

    override fun convert(helper: BaseViewHolder, item: AppVipData) {
        bindHead(helper, item)
    }

    protected fun bindHead(holder: BaseViewHolder?, data: AppVipData?) {
        if (holder != null) {
            holder.setText(R.id.tvVipHead, data?.title)

            val headIv = holder.getView<ImageView>(R.id.ivVipHead)
            ImageUtils.loadImage(mContext, data?.icon, headIv)
        }
    }
}
