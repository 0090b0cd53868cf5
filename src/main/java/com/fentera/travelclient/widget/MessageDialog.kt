/*
 * Non-cancelable dialog that shows scrollable text and closes only through its close icon. It
 * repeats BaseDialog's window setup instead of extending it. The close listener runs after the
 * dialog has been cancelled.
 */
package com.fentera.travelclient.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.fentera.baselibrary.bus.DimensionUtils
import com.fentera.travelclient.R

class MessageDialog(context: Context) : Dialog(context, R.style.DialogTheme) {

    private var closeListener: OnCloseListener? = null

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
        setContentView(R.layout.dialog_card_style)
        // Lets a long message scroll inside the TextView instead of growing the dialog past the
        // screen.
        findViewById<TextView>(R.id.tvContent).movementMethod = ScrollingMovementMethod.getInstance()

        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            cancel()
            closeListener?.onClose()
        }
    }

    fun showMessage(message: String?) {
        // A null or empty message is ignored, and the dialog stays hidden.
        if (message.isNullOrEmpty()) return
        // show() must come first because onCreate, and so setContentView, runs on the first show.
        // Before that, findViewById would not find tvContent.
        this.show()
        findViewById<TextView>(R.id.tvContent).text = message
    }


    fun setCloseListener(onClose: OnCloseListener) {
        closeListener = onClose
    }

    interface OnCloseListener {
        fun onClose()
    }

}
