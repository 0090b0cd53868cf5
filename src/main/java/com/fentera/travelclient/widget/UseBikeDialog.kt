/*
 * Shows a bike's code, battery, distance and free-return time, with a confirm button and a close
 * icon whose taps are each passed to an optional listener interface.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.fentera.travelclient.R
import com.fentera.travelclient.R.id.*

class UseBikeDialog(context: Context) : BaseDialog(context) {
    private var sureListener: OnSureListener? = null
    private var cancelListener: OnCancelListener? = null

    interface OnSureListener {
        fun onSure(dialog: UseBikeDialog)
    }

    interface OnCancelListener {
        fun onCancel(dialog: UseBikeDialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_use_bike)
        // Neither handler dismisses the dialog; the listeners decide, and a missing listener makes
        // the tap do nothing.
        findViewById<ImageView>(ivClose).setOnClickListener { cancelListener?.onCancel(this) }
        findViewById<TextView>(tvSingleButton).setOnClickListener { sureListener?.onSure(this) }
    }

    fun showBikeInfo(bikeCode: String?, bikeLevel: String?, power: String?, distance: String?, freeTime: String?) {
        // show() comes first because the views exist only after onCreate runs during the first
        // show.
        show()
        findViewById<TextView>(tvBikeCode).text= "No." + bikeCode
        // String templates print a null argument as the text null, so a null power shows as null%.
        findViewById<TextView>(tvPower).text = "$power%"
        findViewById<TextView>(tvDistance).text = "${distance}km"
        findViewById<TextView>(tvFreeTime).text = "租用后开始计费，租用${freeTime}秒内可免费还车"
    }

    fun setOnSureListener(onSureListener: OnSureListener) {
        sureListener = onSureListener
    }

    fun setOnCancelListener(onCancelListener: OnCancelListener) {
        cancelListener = onCancelListener
    }
}
