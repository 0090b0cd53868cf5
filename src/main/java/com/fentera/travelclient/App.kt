/*
 * Application entry point that sets up process-wide state before any activity runs. It fills the
 * companion's context, app name and WX_APP_ID, and sets ServerConfig.baseUrl. It then starts crash
 * reporting, analytics, the LitePal database, the BLE manager and the context holder. Last, it
 * starts one-key login, whose result arrives in OneKeyInitListener.
 */
package com.fentera.travelclient

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import com.fentera.baselibrary.ble.BleManager
import com.fentera.baselibrary.base_framework.BaseApplication
import com.fentera.baselibrary.bus.AppContextHolder
import com.fentera.travelclient.common.config.ServerConfig
import com.chuanglan.shanyan_sdk.OneKeyLoginManager
import com.tencent.bugly.crashreport.CrashReport
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import org.litepal.LitePal

class App : BaseApplication() {

    companion object {
        /**
         * These are lateinit, so reading any of them before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: Context
        lateinit var appName: String
        lateinit var WX_APP_ID:String
    }

    override fun onCreate() {
        super.onCreate()
        val context = this
        appContext = context
        appName = getString(R.string.app_name)
        WX_APP_ID = getString(R.string.wx_app_id)

        ServerConfig.baseUrl = "https://wx-xcx-3.example"

        initBugly()
        initUmeng()

        //初始化数据库
        LitePal.initialize(context)
        BleManager.getInstance().init(context)

        //context 初始化
        AppContextHolder.init(context)
        // Vector drawables loaded from resources need this AppCompat switch only below API 21.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        //一键登录
        //SDK初始化接口调用, SDK中预取号接口需要在SDK初始化成功后才能调用
        OneKeyLoginManager.getInstance().init(applicationContext, "", OneKeyInitListener)

    }

    /**
     * 初始化腾讯bugly
     */
    private fun initBugly() {
        // The manifest must declare meta-data. Without it, metaData is null and the getString call
        // below would throw during startup.
        val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
        // 初始化 CrashReport
        CrashReport.initCrashReport(
            this,
            appInfo.metaData.getString("BUGLY_App_ID"),
            false
        )
    }

    /**
     * 初始化友盟统计
     */
    private fun initUmeng() {
        // 初始化SDK
        UMConfigure.init(
            this,
            "",
            "default",
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )
        // In AUTO mode the analytics SDK records activity pages by itself. Its log output is
        // switched off.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(false)
    }

}
