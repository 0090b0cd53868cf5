/*
 * Non-cancelable dialog that announces an app update and, for forced updates, shows download
 * progress. Callers show it through showUpgradeInfo, which records whether the update is forced.
 * updateProgress reads that flag, so it only takes effect after showUpgradeInfo. The update button
 * only notifies the sure listener and leaves the dialog open.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.fentera.baselibrary.bus.DimensionUtils
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R

class UpgradeAlertDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    private var cancelListener: OnCancelListener? = null
    private var sureListener: OnSureListener? = null

    /**
     * Set by showUpgradeInfo. It decides whether the close icon is offered and whether
     * updateProgress does anything.
     */
    private var forceUpdate = false

    fun setOnCancelListener(onCancel: OnCancelListener) {
        cancelListener = onCancel
    }

    fun setOnSureListener(onSure: OnSureListener) {
        sureListener = onSure
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(false)
        window?.decorView?.setPadding(
            DimensionUtils.dp2px(context, 30f),
            0,
            DimensionUtils.dp2px(context, 30f),
            0
        )
        val attributes = window?.attributes
        attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = attributes
        setContentView(R.layout.dialog_app_upgrade_alert)

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            // The close icon cancels the dialog before it notifies the listener.
            cancel()
            cancelListener?.onCancel(this)
        }

        findViewById<Button>(R.id.btUpdate).setOnClickListener {
            sureListener?.onSure(this)
        }
    }

    fun showUpgradeInfo(version: String?, content: String?, forceUpdate: Boolean) {
        // show() runs first so that onCreate has set the layout before the views below are looked
        // up.
        show()
        // A null or empty version or content keeps whatever text the layout already has.
        if (!version.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvVersion).text = version
        }
        if (!content.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tvContent).text = content
        }
        this.forceUpdate = forceUpdate
        if (forceUpdate) {
            // For a forced update, setShow(false) is applied to the close icon, so only the update
            // button is left.
            findViewById<ImageView>(R.id.ivClose).setShow(false)
        } else {
            findViewById<ImageView>(R.id.ivClose).setShow(true)
        }
    }

    fun updateProgress(progress: Int) {
        // Progress is handled only for forced updates; for any other update the call returns at
        // once.
        if (!forceUpdate) return
        // Exactly 100 passes false to setShow on the progress frame. Any other value, for example
        // 42, shows the frame with the bar at 42 and the label "42%".
        if (progress == 100) {
            findViewById<FrameLayout>(R.id.flProgress).setShow(false)
        } else {
            findViewById<FrameLayout>(R.id.flProgress).setShow(true)
            findViewById<ProgressBar>(R.id.progressBar).progress = progress
            findViewById<TextView>(R.id.tvProgress).text = "$progress%"
        }
    }

    interface OnCancelListener {
        fun onCancel(dialog: UpgradeAlertDialog)
    }

    interface OnSureListener {
        fun onSure(dialog: UpgradeAlertDialog)
    }
}
