/*
 * Back-key handler for a loading dialog. The back key is always consumed and closes the dialog
 * only while the wrapped LoadingDialog is showing; other keys pass through.
 */
package com.fentera.travelclient.common.base

import android.content.DialogInterface
import android.view.KeyEvent
import com.fentera.travelclient.widget.LoadingDialog

/**
 * @note: 点击back键，退出 loading dialog
 */
class KeyDismissListener(private val loadingDialog: LoadingDialog) : DialogInterface.OnKeyListener {

    override fun onKey(dialog: DialogInterface, keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
            if (loadingDialog.isShowing)
                dialog.dismiss()
            return true
        }
        return false
    }

}
