/*
 * Shows fault-type tags whose background follows each item's isSelected flag. The caller toggles
 * tags by position, and the adapter keeps a separate list of selected items in the order they were
 * picked.
 */
package com.fentera.travelclient.home.ui.adapter

import android.widget.TextView
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.FaultTypeData
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 故障类型
 */
class FaultTypeAdapter : BaseQuickAdapter<FaultTypeData, BaseViewHolder>(R.layout.layout_item_fault_type) {

    /**
     * Kept in step with isSelected only through toggleSelect, so items that already carry the flag
     * when the data is set are not in this list.
     */
    private val selectedList = mutableListOf<FaultTypeData>()

    override fun convert(holder: BaseViewHolder?, item: FaultTypeData?) {
        bind(holder, item)
    }

    private fun bind(holder: BaseViewHolder?, data: FaultTypeData?) {
        val tabName = holder?.getView<TextView>(R.id.tvFaultName)
        tabName?.text = data?.title
        if (data != null) {
            if (data.isSelected) {
                tabName?.setBackgroundResource(R.drawable.bg_fault_type_selected)
            } else {
                tabName?.setBackgroundResource(R.drawable.bg_radius_4_white)
            }
        }
    }

    /**
     * Returns the internal list itself, so later toggles also show up in a reference the caller
     * already holds.
     */
    fun getSelected(): List<FaultTypeData> {
        return selectedList
    }

    /**
     * Flips the flag and adds or removes the item, then redraws only that row so its background
     * updates. An index outside the data list throws.
     */
    fun toggleSelect(position: Int) {
        val item = data[position]
        if (item.isSelected) {
            item.isSelected = false
            selectedList.remove(item)
        } else {
            item.isSelected = true
            selectedList.add(item)
        }
        notifyItemChanged(position)
    }
}
