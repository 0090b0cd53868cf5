/*
 * Renders nearby return-point search results. Two string fields of each result choose its icons,
 * and the name, address and distance strings are copied into text views.
 */
package com.fentera.travelclient.home.ui.adapter

import android.widget.ImageView
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.SearchReturnFenceData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 搜索附近还车点
 */
class SearchReturnFenceAdapter : BaseQuickAdapter<SearchReturnFenceData, BaseViewHolder>(R.layout.item_search_return_fence) {
    override fun convert(holder: BaseViewHolder?, item: SearchReturnFenceData?) {
        bind(holder,item)
    }

    private fun bind(holder: BaseViewHolder?, data: SearchReturnFenceData?) {
        holder ?: return
        // The type icon is shown again first because rows are recycled; a row hidden earlier by
        // the else branch would otherwise stay hidden.
        holder.getView<ImageView>(R.id.ivType).setShow(true)
        // Only Charge and RedPackage get an icon. Any other value, or a null item, hides it.
        when (data?.fenceType) {
            "Charge" -> holder.getView<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_no_free_point)
            "RedPackage" -> holder.getView<ImageView>(R.id.ivType).setImageResource(R.drawable.ic_red_point)
            else -> holder.getView<ImageView>(R.id.ivType).setShow(false)
        }
        holder.getView<TextView>(R.id.tvName).text = data?.name
        holder.getView<TextView>(R.id.tvDetail).text = data?.addressName
        // Distance is shown as the string it arrives as, with no formatting here.
        holder.getView<TextView>(R.id.tvDistance).text = data?.distance
        // Only type fence gets the return-point marker. Every other value, including null, gets
        // the generic search marker.
        when (data?.type) {
            "fence" -> holder.getView<ImageView>(R.id.ivPointType).setImageResource(R.drawable.ic_search_return_point)
            else -> holder.getView<ImageView>(R.id.ivPointType).setImageResource(R.drawable.ic_search_point)
        }
    }
}
