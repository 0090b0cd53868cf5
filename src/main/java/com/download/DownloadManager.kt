/*
 * Downloads one file, writes it to disk and reports progress both to a DownloadListener and to an
 * ongoing system notification. download stores the notification id and channel in shared object
 * state before subscribing. The request and the disk write run on an IO thread, where
 * DownloadMapper posts the notification and saveFile streams the body. DownloadObserver then
 * delivers the file or the error on the main thread. notificationId must be set before
 * createBuilder or hideNotification run, because both read it with !!.
 */
package com.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

/**
 * 下载器
 */
object DownloadManager {

    /**
     * Set when the first response is mapped, and cleared when progress hits 100 or an error
     * arrives; while it is set, a new download reuses the existing notification builder.
     */
    private var downloading = false
    private var notificationId: Int? = null
    private var channelId: String? = null
    private var channelName: String? = null
    private var notificationManager: NotificationManager? = null
    private var notificationBuilder: Notification.Builder? = null


    fun download(
        context: Context, baseUrl: String, size: Long, downloadUrl: String, downloadDir: String, fileName: String,
        id: Int, notifyChannelId: String, notifyName: String,
        downloadListener: DownloadListener
    ) {

        // These are stored before subscribing because createBuilder and hideNotification read them
        // later on other threads.
        notificationId = id
        channelId = notifyChannelId
        channelName = notifyName

        // onStart is called on the caller's thread before the request is sent.
        downloadListener.onStart()
        DownloadClient.getService(baseUrl).fetchFile(downloadUrl)
            .subscribeOn(Schedulers.io())
            .map(DownloadMapper(context, size, downloadDir, fileName, downloadListener))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(DownloadObserver(downloadListener))
    }

    /**
     * Creates missing directories, replaces any file with the same name and copies the stream in
     * 1024-byte chunks, reporting progress after each chunk; finally closes both streams whether
     * the copy succeeds or throws.
     */
    private fun saveFile(
        input: InputStream, size: Long, saveDir: String, saveName: String,
        listener: DownloadListener
    ): File {
        val dir = File(saveDir)
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(saveDir, saveName)
        if (file.exists()) {
            file.delete()
        }
        var output: FileOutputStream? = null
        try {
            output = FileOutputStream(file)
            val buffer = ByteArray(1024)
            var len = 0
            var total = 0
            while (true){
                if (input.read(buffer).apply { len = this } != -1) {
                    output?.write(buffer, 0, len)
                    total += len
                    // The percentage is computed in Long from the bytes read and the size the
                    // caller gives: 2560 of 10240 bytes gives 25. A size of 0 throws
                    // ArithmeticException, which reaches DownloadObserver.onError.
                    val progress = (total * 100L / size).toInt()
                    notificationBuilder?.setProgress(100, progress, false)
                    notificationManager?.notify(
                        notificationId!!, notificationBuilder?.build()
                    )
                    // This runs on the IO thread, because the mapping stage comes before
                    // observeOn.
                    listener.onProgress(progress)
                    // Only an exact 100 removes the notification here; the loop still reads until
                    // read returns -1.
                    if (progress == 100) {
                        hideNotification()
                        downloading = false
                    }
                } else {
                    break
                }
            }

            return file
        } catch (e: FileNotFoundException) {
            // The error reaches the listener once, on the main thread, through DownloadObserver.
            hideNotification()
            e.printStackTrace()
            throw e
        } catch (e: IOException) {
            hideNotification()
            e.printStackTrace()
            throw e
        } finally {
            input.close()
            output?.close()
        }
    }

    /**
     * Runs as the map step on the IO scheduler: it creates the notification for the first response
     * of a download, then saves the body and returns the file.
     */
    private class DownloadMapper(
        private val context: Context,
        private val size: Long,
        private val saveDir: String,
        private val saveName: String,
        private val listener: DownloadListener
    ) : Function<ResponseBody, File> {
        override fun apply(t: ResponseBody): File {
            if (!downloading) {
                notificationBuilder = createBuilder(context)
                downloading = true
            }
            val input: InputStream = t.byteStream()
            return saveFile(input, size, saveDir, saveName, listener)
        }
    }

    /**
     * On Android O and later, creates a low-importance channel with no lights, vibration or badge.
     * It then posts an ongoing notification at 0 percent under notificationId and returns the
     * builder, which saveFile updates.
     */
    private fun createBuilder(context: Context): Notification.Builder {
        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder: Notification.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId, channelName,
                NotificationManager.IMPORTANCE_LOW
            )
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.setShowBadge(false)
            notificationManager?.createNotificationChannel(channel)
            builder = Notification.Builder(context, channelId)
        } else {
            builder = Notification.Builder(context)
        }
        builder.setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(channelName)
            .setContentText("正在升级，请稍后...")
            .setOngoing(true)
            .setProgress(100, 0, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(context.getResources().getColor(android.R.color.white))
        }
        notificationManager?.notify(
            notificationId!!, builder.build()
        )
        return builder
    }

    private class DownloadObserver(
        private val listener: DownloadListener
    ) : Observer<File> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onNext(t: File) {
            listener.onComplete(t)
        }

        /**
         * Errors from the request or the mapping end here, which also removes the notification and
         * lets the next download build a fresh one.
         */
        override fun onError(e: Throwable) {
            // A FileNotFoundException, such as an unwritable path, gets its own message; any other
            // failure, including network errors, gets the general one.
            listener.onError(if (e is FileNotFoundException) "未找到文件！" else "下载失败！")
            hideNotification()
            downloading = false
        }

        override fun onComplete() {
        }
    }

    private fun hideNotification() {
        //隐藏通知
        notificationManager?.cancel(notificationId!!)
    }


}
