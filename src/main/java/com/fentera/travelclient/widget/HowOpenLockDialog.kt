/*
 * Shows fixed how-to content whose single button does nothing until setListener is called.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.widget.TextView
import com.fentera.travelclient.R
import com.fentera.travelclient.R.id.*

class HowOpenLockDialog(context: Context) : BaseDialog(context) {
    private lateinit var singleButtonListener: (HowOpenLockDialog) -> Unit
    
    init {
        setContentView(R.layout.dialog_how_open_lock)
    }

    // The listener receives the dialog and must dismiss it itself; calling this again replaces the
    // listener.
    fun setListener(listener: (HowOpenLockDialog) -> Unit) {
        singleButtonListener = listener
        findViewById<TextView>(tvSingleButton).setOnClickListener{ singleButtonListener(this) }
    }
}
