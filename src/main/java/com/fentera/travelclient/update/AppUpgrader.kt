/*
 * Shows a prompt built from the server's version data, downloads the package when the user
 * confirms, checks its size and MD5, then installs it. Expected size, MD5 and a downloading flag
 * are kept in UpgradeState, so the download callbacks and the file check read the same values.
 * Progress from the download listener is posted as messages to upgradeHandler, which passes the
 * percentage to the open dialog. Only one dialog exists at a time. Choosing "later" stores a
 * timestamp that MainActivity uses to wait eight hours before checking again.
 */
package com.fentera.travelclient.update

import android.content.Context
import android.os.Environment
import android.os.Handler
import android.os.Message
import com.fentera.baselibrary.bus.AppUtils
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.FileUtils
import com.fentera.baselibrary.bus.Logger
import com.fentera.baselibrary.bus.ToastUtils
import com.fentera.travelclient.App
import com.fentera.travelclient.common.config.ServerConfig
import com.fentera.travelclient.common.data.AppVersionData
import com.fentera.travelclient.common.user.UserSession
import com.fentera.travelclient.widget.UpgradeAlertDialog
import com.download.DownloadListener
import com.download.DownloadManager
import java.io.File

/**
 * 应用更新-工具类
 */
object AppUpgrader {

    private var upgradeDialog: UpgradeAlertDialog? = null
    /**
     * Handler(Callback) binds to the looper of the thread that first initializes this object, and
     * progress messages are handled on that thread.
     */
    private val upgradeHandler: Handler = Handler(UpgradeMessageCallback)

    private object UpgradeMessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            // This 16 must match the what value set in onProgress; arg1 carries the progress
            // value. Returning true marks every message as handled.
            if (msg.what == 16) {
                upgradeDialog?.updateProgress(msg.arg1)
            }
            return true
        }
    }

    /**
     * 展示应用更新窗口
     * @param context 上下文
     * @param appVersionData 升级数据
     */
    fun showUpgradeDialog(context: Context, appVersionData: AppVersionData?) {
        // A new dialog is built only when none exists or the previous one is no longer showing;
        // calls made while a dialog is up do nothing.
        if (upgradeDialog == null || !upgradeDialog!!.isShowing) {
            // If no notify id is available, 1000 is used, and the channel id becomes
            // "upgrade1000".
            val notifyId = AppUtils.getNotifyId(context) ?: 1000

            val idStr = "upgrade$notifyId"
            if (appVersionData != null) {
                upgradeDialog = UpgradeAlertDialog(context)
                upgradeDialog!!.setOnCancelListener(object : UpgradeAlertDialog.OnCancelListener {
                    override fun onCancel(dialog: UpgradeAlertDialog) {
                        dialog.cancel()
                    }
                })
                upgradeDialog!!.setOnSureListener(object : UpgradeAlertDialog.OnSureListener {
                    override fun onSure(dialog: UpgradeAlertDialog) {
                        // For a forced upgrade the dialog stays open during the download, so the
                        // progress updates have a visible target.
                        if (!appVersionData.force) {
                            dialog.cancel()
                        }
                        downloadApk(context, appVersionData, notifyId, idStr, App.appName)
                    }
                })
                upgradeDialog!!.setOnCancelListener(object : UpgradeAlertDialog.OnCancelListener {
                    override fun onCancel(dialog: UpgradeAlertDialog) {
                        //用户主动选择以后再说，记录下来时间，再8小时候后再提示。
                        UserSession.checkUpgradeTime = DateUtils.now()
                    }
                })
                upgradeDialog!!.showUpgradeInfo(
                    appVersionData.versionStr,
                    appVersionData.content,
                    appVersionData.force
                )
            }
        }
    }

    /**
     * 下载apk文件
     * @param context 上下文
     * @param notifyId 通知类型
     * @param channelId 应用更新通道ID
     * @param channelName 应用更新通道名称
     */
    private fun downloadApk(
        context: Context,
        appVersionData: AppVersionData,
        notifyId: Int,
        channelId: String,
        channelName: String
    ) {
        // Only one download runs at a time. The flag is set in onStart and cleared in onComplete
        // or onError, so a second confirm before the download starts is not blocked.
        if (UpgradeState.downloading) return
        // Stored globally because checkApkFile reads these values, including from the later
        // onComplete callback.
        UpgradeState.apkSize = appVersionData.dataSize
        UpgradeState.apkMd5 = appVersionData.dataMd5
        val dirPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).toString() + File.separator
        // The file name includes versionStr, so a complete earlier download of the same version is
        // found and reused.
        val fileName = "${App.appName}_${appVersionData.versionStr}.apk"
        val file = File(dirPath, fileName)
        // A file already on disk that matches the expected size and MD5 is installed without
        // downloading. Any other file with that name is deleted before downloading again.
        if (file.exists() && checkApkFile(file)) {
            AppUtils.installApk(context, file)
            return
        } else {
            file.delete()
        }
        DownloadManager.download(
            context, ServerConfig.baseUrl, appVersionData.dataSize, appVersionData.downloadUrl,
            dirPath, fileName, notifyId, channelId, channelName,
            object : DownloadListener {
                override fun onStart() {
                    //开始下载
                    UpgradeState.downloading = true
                }

                override fun onProgress(progress: Int) {
                    //下载中
                    val message = Message()
                    message.what = 16
                    message.arg1 = progress
                    upgradeHandler.sendMessage(message)
                }

                // The downloaded file is checked again. On a mismatch the user sees a toast and
                // the file stays until the next attempt deletes it.
                override fun onComplete(file: File) {
                    //下载完成
                    if (checkApkFile(file)) {
                        Logger.logError("开始安装apk")
                        AppUtils.installApk(context, file)
                    } else {
                        ToastUtils.show(context, "应用安装失败")
                    }
                    UpgradeState.downloading = false
                }

                // Clearing the flag lets the next confirm retry the download.
                override fun onError(msg: String) {
                    //下载错误
                    UpgradeState.downloading = false
                    ToastUtils.show(context, msg)
                }
            })
    }

    /**
     * 检查 APK 文件内容的正确性
     */
    private fun checkApkFile(file: File): Boolean {
        //检查文件内容
        return file.length() == UpgradeState.apkSize && FileUtils.getFileMd5(file) == UpgradeState.apkMd5
    }
}
