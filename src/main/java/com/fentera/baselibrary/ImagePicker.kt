package com.fentera.baselibrary

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import com.fentera.baselibrary.bus.ToastUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File

object ImagePicker {
    /**
     * 通过系统Intent选择图片,可选拍摄
     */
    @SuppressLint("CheckResult")
    fun pickImage(activity: FragmentActivity, reqCode: Int, enableCamera: Boolean, cameraPath: String) {
        if (Build.VERSION.SDK_INT >= 23) {
            // From Android 10 the gallery and the app's own camera file need no storage permission,
            // and from 13 it is never granted.
            var readStorage = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            var readCamera = false
            // The picker opens once both answers are in, so also right after the user was asked.
            RxPermissions(activity)
                    .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                    .subscribe({
                        if (it.name == Manifest.permission.CAMERA) readCamera = it.granted
                        else readStorage = readStorage || it.granted
                    }, {}, {
                        if (!readStorage || (enableCamera && !readCamera)) ToastUtils.show(activity, "")
                        else startPickerIntent(activity, reqCode, enableCamera, cameraPath)
                    })
        } else {
            startPickerIntent(activity, reqCode, enableCamera, cameraPath)
        }
    }

    /**
     * 调用此方法处理使用系统Intent选择图片的返回
     */
    fun getFilePath(context: Context, data: Intent?): String? {
        var imagePath: String? = null
        val pickedImage = data?.data ?: return null

        // use document contract for document uris, else the content resolver or the file path
        if (DocumentsContract.isDocumentUri(context, pickedImage)) {
            val docId = DocumentsContract.getDocumentId(pickedImage)

            if (pickedImage.authority == "com.android.providers.media.documents") {

                val id = "" + docId.split(":")[1]
                val selection = MediaStore.Images.Media._ID + "=" + id

                imagePath = queryDataColumn(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection)
            } else if (pickedImage.authority == "com.android.providers.downloads.documents") {
                // Newer versions prefix the id: "raw:" and the file's path, or "msf:" and a media store id.
                if (docId.startsWith("raw:")) {
                    imagePath = docId.substring(4)
                } else {
                    val contentUri = if (docId.startsWith("msf:")) ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, docId.substring(4).toLong())
                    else ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), java.lang.Long.valueOf(docId))
                    imagePath = queryDataColumn(context, contentUri, null)
                }
            }
        } else if ("content" == pickedImage.scheme) {
            imagePath = queryDataColumn(context, pickedImage, null)
        } else if ("file" == pickedImage.scheme) {
            imagePath = pickedImage.path
        }

        return imagePath
    }

    fun getDataPath(context: Context, data: Intent?): String? {
        return queryDataColumn(context, data?.data, null)
    }

    private fun startPickerIntent(activity: FragmentActivity, reqCode: Int, enableCamera: Boolean, cameraPath: String) {
        val picker = Intent(Intent.ACTION_PICK).setType("image/*")
        val camera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // A file:// uri may not leave the app from Android 7; the FileProvider shares the file instead.
        camera.putExtra(MediaStore.EXTRA_OUTPUT,
                FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", File(cameraPath)))
        camera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

        val chooser = Intent.createChooser(picker, "")

        if (enableCamera) {
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(camera))
        }
        activity.startActivityForResult(chooser, reqCode)
    }

    private fun queryDataColumn(context: Context, uri: Uri?, selection: String?): String? {
        uri ?: return null

        var cursor = context.contentResolver.query(uri, null, selection, null, null)

        var filePath: String? = null

        if (cursor?.moveToFirst() == true) {
            val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            // A provider without the data column gives no path.
            if (columnIndex != -1) {
                filePath = cursor.getString(columnIndex)
            }
        }

        cursor?.close()

        return filePath
    }

}
