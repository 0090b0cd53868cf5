/*
 * Reads facts about the running app from the Android framework and starts an APK install. Each
 * lookup goes through the given Context: the process name comes from the ActivityManager list of
 * running processes, version fields from PackageManager.getPackageInfo, and notification id,
 * channel and client brand from manifest meta-data read with GET_META_DATA. The methods keep no
 * state between calls, so they can run in any order. A NameNotFoundException is caught and gives
 * null rather than an exception.
 */
package com.fentera.baselibrary.bus

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import java.io.File

object AppUtils {
    /**
     * Exposes the object itself as a static field, so Java callers can write AppUtils.instance.
     */
    @JvmField val instance = this

    fun getProcessName(context: Context): String {
        val pid = android.os.Process.myPid()
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Compares the current pid with each running process; if none matches, the empty string
        // below is returned.
        for (appProcess in mActivityManager.runningAppProcesses) {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }
        return ""
    }

    fun getVersionName(context: Context): String? {
        val packageManager = context.packageManager
        try {
            val packInfo = packageManager.getPackageInfo(context.packageName, 0)
            return packInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    fun getVersionCode(context: Context): Long? {
        val packageManager = context.packageManager
        try {
            val packInfo = packageManager.getPackageInfo(context.packageName, 0)
            // From API 28 longVersionCode is read, which also carries versionCodeMajor in its
            // upper 32 bits; older devices only have the int versionCode, widened here to Long.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packInfo.longVersionCode
            } else {
                packInfo.versionCode.toLong()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return null
    }

    fun getNotifyId(context: Context?): Int? {
        if (context == null) {
            return null
        }
        var applicationInfo: ApplicationInfo? = null
        var notifyId: Int? = null
        try {
            applicationInfo =
                context.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            // metaData is null when the manifest declares no meta-data for the application, and
            // the id then stays null.
            if (applicationInfo?.metaData != null) {
                notifyId = applicationInfo.metaData.get("NOTIFY_ID") as Int?
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return notifyId
    }

    fun getChannel(context: Context?): String? {
        if (context == null) {
            return null
        }
        var applicationInfo: ApplicationInfo? = null
        var channel: String? = null
        try {
            applicationInfo =
                context.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (applicationInfo?.metaData != null) {
                // toString turns the stored value into text, so a numeric CHANNEL entry also comes
                // back as a String.
                channel = applicationInfo.metaData.get("CHANNEL").toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return channel
    }

    fun getClientBrand(context: Context?): String? {
        if (context == null) {
            return null
        }
        var applicationInfo: ApplicationInfo? = null
        var clientBrand: String? = null
        try {
            applicationInfo =
                context.packageManager?.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            if (applicationInfo?.metaData != null) {
                clientBrand = applicationInfo.metaData.get("CLIENT_BRAND").toString()
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return clientBrand
    }

    fun installApk(context: Context, apkFile: File) {
        val intent = Intent()
        val data: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            data = FileProvider.getUriForFile(
                context,
                context.packageName + ".fileprovider",
                apkFile
            )
        } else {
            data = Uri.fromFile(apkFile)
        }
        // NEW_TASK lets the install screen start from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = Intent.ACTION_VIEW
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        context.startActivity(intent)
    }

    fun getAppName(context: Context): String? = runCatching {
        // The label is cast to String; if the lookup or the cast throws, runCatching turns the
        // failure into null.
        context.packageManager.getApplicationLabel(context.applicationInfo) as String
    }.getOrNull()
}
