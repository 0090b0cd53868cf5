/*
 * Binds CampusData rows to layout_item_campus: each row shows the campus name, the last row hides
 * its divider, and radio-button clicks go to the adapter's child-click listener.
 * clearCheckedExcept lets the caller keep one selection by unchecking every radio button that has
 * a view, except the one at the given position.
 */
package com.fentera.travelclient.identification.ui

import android.view.View
import androidx.appcompat.widget.AppCompatRadioButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.CampusData

class SelectCampusAdapter : BaseQuickAdapter<CampusData, BaseViewHolder>(R.layout.layout_item_campus) {

    public override fun convert(holder: BaseViewHolder?, item: CampusData?) {
        convertCampus(holder, item)
    }

    protected fun convertCampus(holder: BaseViewHolder?, item: CampusData?) {
        if (holder == null) return
        if (item != null) {
            holder.setText(R.id.tvName, item.name)
            // The row's position comes from indexOf on the data list, so with three items only the
            // item at index 2 hides its divider.
            if (data.indexOf(item) == (data.size - 1)) {
                //最后一行没有分割线
                holder.getView<View>(R.id.viewDivider).visibility = View.GONE
            } else {
                holder.getView<View>(R.id.viewDivider).visibility = View.VISIBLE
            }
        }
        // This runs even when item is null, so the radio button still reports clicks on such rows.
        holder.addOnClickListener(R.id.radioName)
    }

    fun clearCheckedExcept(position: Int) {
        val dataSize = mData.size
        // The loop runs over mData indices, so a position outside 0 until size unchecks every
        // button that has a view.
        for (i in 0 until dataSize) {
            //The itemView  index starts at zero
            if (i != position) {
                val viewByPosition =
                    getViewByPosition(i, R.id.radioName)
                // items that are not laid out have no view
                if (viewByPosition != null) {
                    (viewByPosition as AppCompatRadioButton).isChecked = false
                }
            }
        }
    }

}
