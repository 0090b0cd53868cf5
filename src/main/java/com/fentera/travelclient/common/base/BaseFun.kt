/*
 * Holds shared helpers for view models and activities: a coroutine launcher that sends
 * ApiException to a handler, and an alert dialog whose text and buttons depend on an error code.
 * The USER_NEED_CAMPUS, USER_NEED_CERTIFICATE, USER_NEED_PHONE and USER_NEED_DEPOSIT codes get
 * fixed texts and a button that opens IdentificationActivity. -2009 always finishes the activity
 * on dismiss, and every other code shows the caller's title and message. The top-level overload
 * that takes the activity first has its own JVM name, because it would otherwise clash with the
 * extension's static signature; its reLogin flag becomes finishOnDismiss.
 */
package com.fentera.travelclient.common.base

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.R
import com.fentera.travelclient.common.enums.UserErrorCode
import com.fentera.travelclient.identification.ui.IdentificationActivity
import com.fentera.travelclient.widget.CommonAlertDialog
import kotlinx.coroutines.launch
import org.jetbrains.anko.intentFor

/**
 * 处理error的全局扩展
 */
fun ViewModel.launch(block: suspend () -> Unit, error: suspend (ApiException) -> Unit) {
    // Runs in viewModelScope, so the work is cancelled when the ViewModel is cleared. Only
    // ApiException is caught and passed to error; any other exception reaches the scope uncaught.
    viewModelScope.launch {
        try {
            block()
        } catch (e: ApiException) {
            error(e)
        }
    }
}

/**
 * The same dialog for callers that pass the activity first.
 */
@JvmName("showAlertDialogOn")
fun showAlertDialog(activity: Activity, title: String?, errorMessage: String?, code: Int?, reLogin: Boolean = false) =
    activity.showAlertDialog(title, errorMessage, code, reLogin)

/**
 * Dialog错误提示中的一些错误码，需要特殊处理，主要是弹出添加的弹窗中的逻辑
 */
fun Activity.showAlertDialog(
    title: String?,
    message: String?,
    errorCode: Int?,
    finishOnDismiss: Boolean = false
) {
    // A null errorCode matches none of the listed cases and falls to the else branch.
    when (errorCode) {
        // -2009：关闭弹窗后结束当前页面
        -2009 -> {
            // Shows only the message, with no title. Dismissing it finishes the activity whatever
            // finishOnDismiss is.
            val dialog = CommonAlertDialog(this)
            dialog.setMessageText(message)
            dialog.setSingleListener {
                it.cancel()
                finish()
            }
            dialog.show()
        }
        UserErrorCode.USER_NEED_CAMPUS.code,
        UserErrorCode.USER_NEED_CERTIFICATE.code,
        UserErrorCode.USER_NEED_PHONE.code -> {
            val dialog = CommonAlertDialog(this)
            dialog.setTitleText("您尚未实名认证，暂时无法使用车辆")
            dialog.setMessageText("根据《移动互联网应用程序信息服务管理规定》\n需进行实名认证才可使用此服务")
            // The button cancels the dialog before it starts IdentificationActivity, and the
            // current activity stays open.
            dialog.setSingleButtonWithBackground("去实名认证", R.drawable.bg_button_1_blue) { dialog ->
                dialog.cancel()
                startActivity(intentFor<IdentificationActivity>())
            }
            dialog.setCloseButtonVisible(true)
            dialog.show()
        }
        // The deposit code also leads to IdentificationActivity, with its own title and message.
        UserErrorCode.USER_NEED_DEPOSIT.code -> {
            val dialog = CommonAlertDialog(this)
            dialog.setTitleText("您未缴纳押金")
            dialog.setMessageText("您尚未缴纳押金，暂时无法使用车辆")
            dialog.setSingleButtonWithBackground("去缴纳押金", R.drawable.bg_button_1_blue) { dialog ->
                dialog.cancel()
                startActivity(intentFor<IdentificationActivity>())
            }
            dialog.setCloseButtonVisible(true)
            dialog.show()
        }
        0 -> {
            val dialog = CommonAlertDialog(this)
            // A null or empty title is never set, so the dialog keeps whatever title it already
            // has.
            if (!title.isNullOrEmpty()) {
                dialog.setTitleText(title)
            }
            dialog.setMessageText(message)
            dialog.setSingleListener {
                it.cancel()
                // With finishOnDismiss false, dismissing only closes the dialog.
                if (finishOnDismiss) {
                    finish()
                }
            }
            dialog.show()
        }
        else -> {
            // Handles every other code, including null, the same way as code 0.
            val dialog = CommonAlertDialog(this)
            if (!title.isNullOrEmpty()) {
                dialog.setTitleText(title)
            }
            dialog.setMessageText(message)
            dialog.setSingleListener {
                it.cancel()
                if (finishOnDismiss) {
                    finish()
                }
            }
            dialog.show()
        }
    }
}
