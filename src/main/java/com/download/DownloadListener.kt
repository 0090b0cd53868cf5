/*
 * Callbacks through which DownloadManager reports start, percent progress, the saved file or an
 * error message.
 */
package com.download

import java.io.File

interface DownloadListener {
    fun onStart()
    fun onProgress(progress: Int)
    fun onComplete(file: File)
    fun onError(msg: String)
}
