package com.fentera.travelclient.home.ui.customer_service

import com.fentera.travelclient.widget.CommonAlertDialog

object DismissResultDialogHandler : (CommonAlertDialog) -> Unit {
    override fun invoke(dialog: CommonAlertDialog) {
        dialog.cancel()
    }
}
