/*
 * Builds a reusable alert with a title, a message and either a two-button row or one single
 * button, all set up through setters after construction. The layout is set in init, so every
 * setter works before show(). Each click listener is stored in a field, and the view's click
 * handler reads that field when tapped, so calling a setter again swaps the behaviour. show()
 * checks the title each time the dialog appears and hides it when it is empty.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fentera.baselibrary.setShow
import com.fentera.travelclient.R
import com.fentera.travelclient.R.id.*

class CommonAlertDialog(context: Context): BaseDialog(context) {
    private lateinit var positiveButtonListener: (CommonAlertDialog) -> Unit
    private lateinit var negativeButtonListener: (CommonAlertDialog) -> Unit

    private var closeListener: ((CommonAlertDialog) -> Unit)? = null

    private lateinit var singleButtonListener: (CommonAlertDialog) -> Unit

    // The negative button cancels by default. setNegativeListener later replaces this handler, so
    // a custom negative listener must dismiss the dialog itself if that is wanted.
    init {
        setContentView(R.layout.dialog_alert)
        findViewById<TextView>(tvNegative).setOnClickListener{cancel()}
        findViewById<ImageView>(ivClose).setOnClickListener{cancel();closeListener?.invoke(this)}
    }

    // Title visibility is decided here rather than in the setters, so it matches whatever text is
    // present when the dialog appears; for example, setTitle(null) stores an empty string and the
    // title is hidden.
    override fun show() {
        super.show()

        val title = findViewById<TextView>(tvNormalTitle).text
        if (title.isNullOrEmpty()) {
            findViewById<TextView>(tvNormalTitle).setShow(false)
        }else {
            findViewById<TextView>(tvNormalTitle).setShow(true)
        }
    }

    fun setTitleText(text: String) {
        findViewById<TextView>(tvNormalTitle).text=text
    }

    override fun setTitle(title: CharSequence?) {
        setTitleText(title?.toString() ?: "")
    }

    fun setMessageText(text: String?) {
        findViewById<TextView>(tvNormalMessage).text=text
    }

    fun setCloseButtonVisible(visible: Boolean) {
        findViewById<ImageView>(ivClose).setShow(visible)
    }

    // A null listener leaves the current click handler in place, which is the default cancel from
    // init unless a listener was set earlier.
    fun setNegativeButton(text: String, listener:((CommonAlertDialog) -> Unit)?) {
        findViewById<TextView>(tvNegative).text=text
        if (listener != null) setNegativeListener(listener)
    }
    fun setPositiveButton(text: String, listener:(CommonAlertDialog) -> Unit) {
        findViewById<TextView>(tvPositive).text=text
        setPositiveListener(listener)
    }

    fun setSingleButton(text: String?, listener: (CommonAlertDialog) -> Unit) {
        findViewById<TextView>(tvSingleButton).text=text
        findViewById<TextView>(tvSingleButton).setShow(true)
        findViewById<LinearLayout>(llTwoButton).setShow(false)
        setSingleListener(listener)
    }

    fun setSingleButtonWithBackground(text: String?, background: Int, listener: (CommonAlertDialog) -> Unit) {
        findViewById<TextView>(tvSingleButton).text=text
        findViewById<TextView>(tvSingleButton).setBackgroundResource(background)
        findViewById<TextView>(tvSingleButton).setShow(true)
        findViewById<LinearLayout>(llTwoButton).setShow(false)
        setSingleListener(listener)
    }

    fun setNegativeListener(listener:(CommonAlertDialog) -> Unit) {
        negativeButtonListener = listener
        findViewById<TextView>(tvNegative).setOnClickListener{negativeButtonListener(this)}
    }

    fun setPositiveListener(listener:(CommonAlertDialog) -> Unit) {
        positiveButtonListener = listener
        findViewById<TextView>(tvPositive).setOnClickListener{positiveButtonListener(this)}
    }

    // Switches to the single-button layout; no method here switches back to the two-button row.
    fun setSingleListener(listener: (CommonAlertDialog) -> Unit) {
        findViewById<TextView>(tvSingleButton).setShow(true)
        findViewById<LinearLayout>(llTwoButton).setShow(false)
        singleButtonListener = listener
        findViewById<TextView>(tvSingleButton).setOnClickListener{singleButtonListener(this)}
    }
}
