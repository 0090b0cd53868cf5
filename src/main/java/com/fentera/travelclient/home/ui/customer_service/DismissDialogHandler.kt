/*
 * Shared dialog button callback that cancels the given dialog and does nothing more.
 */
package com.fentera.travelclient.home.ui.customer_service

import com.fentera.travelclient.widget.CommonAlertDialog

object DismissDialogHandler : (CommonAlertDialog) -> Unit {
    override fun invoke(dialog: CommonAlertDialog) {
        dialog.cancel()
    }
}
