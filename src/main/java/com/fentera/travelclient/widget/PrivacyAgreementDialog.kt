/*
 * Asks the user to accept the privacy agreement before continuing. The link opens
 * LocalAgreementActivity, the close icon exits the whole app through AppManager, and agreeing
 * dismisses the dialog and then calls the agree listener.
 */
package com.fentera.travelclient.widget

import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.fentera.travelclient.App
import com.fentera.travelclient.LocalAgreementActivity
import com.fentera.travelclient.R
import com.fentera.travelclient.R.id.*
import com.common.app.manager.AppManager
import org.jetbrains.anko.intentFor

class PrivacyAgreementDialog(context: Context) : BaseDialog(context) {
    /**
     * The listener is read at click time, so setOnAgree works whether it is called before or after
     * the dialog is created; if it is never set, agreeing only dismisses the dialog.
     */
    private var agreeListener: ((PrivacyAgreementDialog) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_first_load)
        // The texts are built from App.appName when the dialog is created, so they follow the
        // configured app name.
        findViewById<TextView>(tvTitle).text = App.appName + "出行隐私协议"
        findViewById<TextView>(tvUrlText).text = "《" + App.appName + "出行用户协议与隐私政策" + "》"
        findViewById<TextView>(tvContent).text = "欢迎使用“" + App.appName + "”！我们非常重视您的个人信息和隐私保护，在您使用“示例应用”服务之前，请您仔细阅读并充分理解相关条款。"
        findViewById<TextView>(tvUrlText).setOnClickListener {
            context.startActivity(context.intentFor<LocalAgreementActivity>())
        }
        // 不同意，直接退出程序
        findViewById<ImageView>(ivClose).setOnClickListener {
            cancel()
            AppManager.getInstance().exitApp(context)
        }
        findViewById<Button>(btAgree).setOnClickListener {
            cancel()
            agreeListener?.invoke(this)
        }
    }

    fun setOnAgree(onAgree: (PrivacyAgreementDialog) -> Unit) {
        agreeListener = onAgree
    }
}
