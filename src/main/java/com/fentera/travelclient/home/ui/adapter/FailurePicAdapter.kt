/*
 * Shows fault photos in a RecyclerView in one of two modes fixed at construction. In remote mode
 * each picture loads from the server's notice image endpoint by its ossPath and the delete button
 * is hidden. In local mode it loads from the device path and can be deleted. Pictures live in the
 * pics list and change only through addPic and removePic, each of which redraws the whole list.
 * The context is captured when a holder is inflated and reused when binding. A registered
 * OnDeleteListener hears the remaining count after each removal.
 */
package com.fentera.travelclient.home.ui.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.common.data.UploadFailurePicData
import com.fentera.travelclient.common.config.ServerConfig

/**
 * 故障图片适配器
 */
class FailurePicAdapter(private val remote: Boolean) : RecyclerView.Adapter<FailurePicAdapter.PicHolder>() {

    /**
     * Declared nullable but initialised and never reassigned, so the non-null assertion in
     * getItemCount holds.
     */
    val pics: MutableList<UploadFailurePicData>? = mutableListOf()
    /**
     * Set in inflateHolder and read in bindPic; this works because RecyclerView creates a holder
     * before binding it.
     */
    private lateinit var context: Context
    private var onDeleteListener: OnDeleteListener? = null

    interface OnDeleteListener {
        fun onDelete(itemCount: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PicHolder {
        return inflateHolder(parent, viewType)
    }

    override fun onBindViewHolder(holder: PicHolder, position: Int) {
        bindPic(holder, position)
    }

    fun setOnDeleteListener(onDelete: OnDeleteListener) {
        onDeleteListener = onDelete
    }

    private fun inflateHolder(parent: ViewGroup, viewType: Int): PicHolder {
        context = parent.context
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_failure_pic,parent,false)
        return PicHolder(itemView)
    }

    private fun bindPic(viewHolder: PicHolder, position: Int) {
        val data = pics?.get(position)
        if (data != null) {
            if (remote) {
                ImageUtils.instance.loadImage(context,"${ServerConfig.baseUrl}/wx/v1/notice/img?img=${data.ossPath}",viewHolder.picView)
                viewHolder.deleteView.setShow(false)
            } else {
                ImageUtils.instance.loadImage(context,data.localPath,viewHolder.picView)
                viewHolder.deleteView.setShow(true)
                // The click captures this row's data object rather than its position, so the right
                // picture is removed even after earlier rows have shifted.
                viewHolder.deleteView.setOnClickListener {
                    // Removal happens only when a listener is registered; without one the tap does
                    // nothing. The count is read after removal, so deleting one of three pictures
                    // reports 2.
                    if (onDeleteListener != null) {
                        removePic(data)
                        onDeleteListener!!.onDelete(itemCount)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return pics?.size!!
    }

    fun addPic(path: UploadFailurePicData) {
        pics?.add(path)
        notifyDataSetChanged()
    }
    fun removePic(path: UploadFailurePicData) {
        // Removes the first element equal to the argument, then redraws every row.
        pics?.remove(path)
        notifyDataSetChanged()
    }

    class PicHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        val picView = itemView.findViewById<ImageView>(R.id.ivFailurePic)
        val deleteView = itemView.findViewById<ImageView>(R.id.ivDelete)
    }
}
