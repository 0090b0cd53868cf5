/*
 * Top-level helpers for the travel client. They check for the WeChat app, turn scanned text into a
 * bike number, and check or open the system location and app-details screens. The two Activity
 * extensions start those screens for a result under codes 257 and 258, which RequestCodes keeps
 * clear of.
 */
package com.fentera.travelclient

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.fentera.baselibrary.bus.PhoneUtils
import com.fentera.baselibrary.config.AppConfig
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.net.MalformedURLException
import java.net.URL

/**
 * 是否安装了微信
 *
 * @param activity
 * @return true 安装了微信  false 无微信
 */
fun isWeChatInstalled(activity: Activity): Boolean {
    // No app id is given, because only the installed check is used.
    val msgApi: IWXAPI = WXAPIFactory.createWXAPI(activity, null)
    return msgApi.isWXAppInstalled()
}

/**
 * 扫码内容本身符合编号格式时原样返回,否则取 URL 中以 bike 开头参数的值
 */
fun extractBikeParam(url: String?): String? {
    if (url == null || url.isEmpty()) {
        return null
    }
    // Text that already matches the bike-number pattern from AppConfig comes back unchanged,
    // without any URL parsing.
    val isMatch = PhoneUtils.isMatch(AppConfig.getBikeNoRegex(), url)
    if (isMatch) {
        return url
    }
    try {
        // Text that is not a URL throws MalformedURLException and ends in null. A URL with no
        // query also gives null.
        val query: String? = URL(url).getQuery() //获取URL的查询字符串
        if (query != null && query != "") {
            val pairs =
                query.split("&".toRegex()).dropLastWhile { it.isEmpty() }
                    .toTypedArray() //以"&"为分隔符拆分参数对
            // Only the first pair whose key starts with "bike" counts. For example,
            // "?a=1&bikeNo=A123&bike=B" returns "A123".
            for (pair in pairs) {
                //从参数对中拆分出参数键值对
                if (pair.startsWith("bike")) {
                    // Takes everything after the first '='. A pair with no '=' gives keyEnd 0, so
                    // the whole pair is returned.
                    val keyEnd: Int = pair.indexOf("=") + 1
                    return pair.substring(keyEnd) //获值参数
                }
            }
        }

    } catch (e: MalformedURLException) {
        // 不是 URL 时返回 null
    }
    return null
}

/*
 * 是否打开了GPS 定位功能
 */
fun isGpsEnabled(context: Context): Boolean {
    val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    // Checks only the GPS provider, so network location alone gives false.
    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
}


/*
 * 打开 系统 设置 GPS 界面
 */
fun Activity.openGps(){
    val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
    // Code 257 returns to this activity's onActivityResult when the settings screen closes.
    startActivityForResult(intent, 257);
}


/*
 * 打开本应用的系统设置详情界面
 */
fun Activity.intentAppSystemSetting() {
    val intent = Intent()
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The package URI opens this app's own details page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
    } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
        intent.action = Intent.ACTION_VIEW
        intent.setClassName(
            "com.android.settings",
            "com.android.settings.InstalledAppDetails"
        )
        intent.putExtra("com.android.settings.ApplicationPkgName", packageName)
    }
    // Code 258 returns to this activity's onActivityResult.
    startActivityForResult(intent, 258)
}
