package com.fentera.travelclient

import com.fentera.baselibrary.bus.Logger
import com.fentera.travelclient.common.user.UserSession
import com.chuanglan.shanyan_sdk.a_2
import com.chuanglan.shanyan_sdk.d.d
import com.tencent.bugly.crashreport.CrashReport

/**
 * 取号初始化监听
 */
object OneKeyInitListener : d {

    override fun a(code: Int, result: String?) {
        if (code == 1022) {
            UserSession.isPhoneSuperLoginInitSuccess = true
            Logger.instance.logError("一键登录初始化成功")
            // 在SDK初始化完成后调用预取号接口
            a_2.a().a(NoOpLoginListener)
        } else {
            UserSession.isPhoneSuperLoginInitSuccess = false
            val s = "$code,result: $result"
            CrashReport.postCatchedException(Throwable(s))
            Logger.logInfo(s)
        }
    }

}
