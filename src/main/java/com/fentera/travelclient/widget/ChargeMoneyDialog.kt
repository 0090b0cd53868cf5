/*
 * Fixed-width dialog that asks for a charge amount and hands the entered text to its sure
 * listener. Neither control closes the dialog itself; each passes the dialog to its listener,
 * which has to dismiss it.
 */
package com.fentera.travelclient.widget

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import com.fentera.travelclient.R
import android.content.Context

class ChargeMoneyDialog(context: Context) : BaseDialog(context) {

    private var sureListener: OnChargeSureListener? = null
    private var cancelListener: OnChargeCancelListener? = null

    fun setCancelListener(onCancel: OnChargeCancelListener) {
        cancelListener = onCancel
    }

    fun setSureListener(onSure: OnChargeSureListener) {
        sureListener = onSure
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_custom_charge_money)
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            cancelListener?.onCancel(this)
        }
        findViewById<Button>(R.id.btSure).setOnClickListener {
            // The raw field text is passed on, so an empty or non-numeric entry reaches the
            // listener unchanged. If no listener is set, the tap does nothing.
            sureListener?.onSure(this, findViewById<EditText>(R.id.etChargeMoney).text.toString())
        }
    }

    interface OnChargeCancelListener {
        fun onCancel(dialog: ChargeMoneyDialog)
    }

    interface OnChargeSureListener {
        fun onSure(dialog: ChargeMoneyDialog, money: String)
    }
}
