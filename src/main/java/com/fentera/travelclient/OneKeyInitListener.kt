/*
 * Receives the one-key login init result requested in App.onCreate. Code 1022 sets the UserSession
 * flag true and starts the phone-info prefetch. Any other code sets the flag false and reports the
 * code and result to Bugly and the log.
 */
package com.fentera.travelclient

import com.fentera.baselibrary.bus.Logger
import com.fentera.travelclient.common.user.UserSession
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.chuanglan.shanyan_sdk.listener.InitListener
import com.tencent.bugly.crashreport.CrashReport

/**
 * 取号初始化监听
 */
object OneKeyInitListener : InitListener {

    override fun getInitStatus(code: Int, result: String?) {
        if (code == 1022) {
            UserSession.phoneSuperLoginInitSuccess = true
            Logger.instance.logError("一键登录初始化成功")
            // 在SDK初始化完成后调用预取号接口
            OneKeyLoginManager.getInstance().getPhoneInfo(NoOpLoginListener)
        } else {
            UserSession.phoneSuperLoginInitSuccess = false
            // The text reads "code,result: text", and a null result prints as the word null.
            val s = "$code,result: $result"
            CrashReport.postCatchedException(Throwable(s))
            Logger.logInfo(s)
        }
    }

}
