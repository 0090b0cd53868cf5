package com.fentera.travelclient.home.ui.customer_service

import com.fentera.travelclient.widget.CommonAlertDialog

object DismissReviewDialogHandler : (CommonAlertDialog) -> Unit {
    override fun invoke(dialog: CommonAlertDialog) {
        dialog.cancel()
    }
}
