/*
 * Compresses the picture on the io scheduler, then returns to the main thread and hands the
 * compressed file to uploadPicture. That step first requests a signature from the endpoint for the
 * ComplaintType, then posts the signature fields and the file as one multipart form to the
 * signature's host. compressPath carries the file between the two stages, and cachedName keeps the
 * signature's path until the upload completes.
 */
package com.fentera.travelclient.common.switchmap

import android.content.Context
import android.graphics.Bitmap
import android.os.Environment
import androidx.lifecycle.MutableLiveData
import com.fentera.baselibrary.bus.DateUtils
import com.fentera.baselibrary.bus.FileUtils
import com.fentera.baselibrary.bus.ImageUtils
import com.fentera.baselibrary.base_framework.BaseViewModel
import com.fentera.baselibrary.error.ApiException
import com.fentera.travelclient.common.ErrorObserver
import com.fentera.travelclient.common.data.UploadFailurePicData
import com.fentera.travelclient.common.dataConvert
import com.fentera.travelclient.common.enums.ComplaintType
import com.fentera.travelclient.common.retryRequest
import com.fentera.travelclient.common.transform
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import com.fentera.travelclient.common.api.ApiClient
import java.io.File

/**
 * Compresses a chosen photo, fetches an upload signature for the given ComplaintType, then sends
 * the file as a multipart form. Failures go to errorLiveData and success goes to
 * uploadedPicLiveData.
 */
class PicUploadViewModel : BaseViewModel() {

    private var cachePath: String? = null
    val uploadedPicLiveData: MutableLiveData<UploadFailurePicData?> = MutableLiveData()
    val errorLiveData: MutableLiveData<ApiException?> = MutableLiveData()
    private val pathLiveData: MutableLiveData<String?> = MutableLiveData()
    private val resultLiveData: MutableLiveData<ApiException?> = MutableLiveData()

    /**
     * 压缩图片后上传，picUri 优先于 picPath。
     */
    fun compressAndUpload(context: Context, picUploadSignatureEnum: ComplaintType, picUri: String?, picPath: String?) {
        // 解析临时缓存路径
        cachePath = context.getExternalFilesDir(Environment.DIRECTORY_DCIM)?.path
        // Target file for a gallery image (picUri), for example "<DCIM dir>/<time>.JPEG". The
        // extension is the enum name JPEG.
        val path = "$cachePath${File.separator}${DateUtils.formatCurrentTime()}.${Bitmap.CompressFormat.JPEG}"
        // Written inside map on the io thread and read in onNext on the main thread; it holds the
        // same value that map returns.
        var compressPath: String? = null
        // RxJava 2 does not let map return null, so a failed compression or a call with neither
        // picUri nor picPath arrives as onError, which posts the same storage-permission message.
        Observable.just(1).map {
            // An empty picUri counts as absent and picPath is used instead; picPath itself is only
            // checked for null.
            if (!picUri.isNullOrEmpty()) {
                compressPath =
                        ImageUtils.instance.compressImage(path, picUri!!, null)?.path
                compressPath
            } else if (picPath != null) {
                // The camera shot, which the callers have written to their own file in the DCIM cache
                // directory, is compressed with the same path as both source and target.
                compressPath =
                        ImageUtils.instance.compressImage(picPath, picPath, null)?.path
                compressPath
            } else {
                null
            }
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<String?> {
                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: String) {
                    // An empty compressed path is still treated as a processing failure; otherwise
                    // the upload starts from the main thread.
                    if (compressPath.isNullOrEmpty()) {
                        errorLiveData.value = ApiException(msg = "处理图片失败，请检查存储权限后重试")
                    } else {
                        uploadPicture(compressPath!!, picUploadSignatureEnum)
                    }
                }

                override fun onError(e: Throwable) {
                    errorLiveData.value = ApiException(msg = "处理图片失败，请检查存储权限后重试")
                }

                override fun onComplete() {
                }
            })
    }

    /**
     * 上传照片
     */
    private fun uploadPicture(path: String, type: ComplaintType) {
        // Set from the signature's path in the second flatMap, before the upload request is built,
        // so onComplete reads the path that signature returned.
        var cachedName: String? = null
        val observable: Observable<ResponseBody> = Observable.just(type)
            .flatMap { signatureType ->
                when (signatureType) {
                    ComplaintType.AUTH -> ApiClient.getService().getAuthPicUploadSignature().dataConvert().retryRequest()
                    ComplaintType.FAILURE_REPORTING -> ApiClient.getService().getPicUploadSignature().dataConvert().retryRequest()
                    ComplaintType.COMPLAINT -> ApiClient.getService().getComplainPicUploadSignature().dataConvert().retryRequest()
                    else -> error("上传图片异常")
                }
            }
            .flatMap {
                // The form goes to https plus the signature's host, with the text fields in this
                // order: path, policy, accessId, signature, the fixed "200", then the file part.
                cachedName = it.path
                ApiClient.getUploadService().upload(
                    "https://${it.host}",
                    createTextBody(it.path), createTextBody(it.policy),
                    createTextBody(it.accessId), createTextBody(it.signature),
                    createTextBody("200"), createFilePart(path)
                )
            }
        // The subscription is made only if transform returns a non-null observable.
        observable.transform()
            ?.subscribe(object : ErrorObserver<ResponseBody?>() {
                override fun onComplete() {
                    // Pairs the signature's path with the local compressed path, and the local
                    // file is kept on success.
                    uploadedPicLiveData.value = UploadFailurePicData(cachedName!!, path)
                }

                override fun onBusinessError(exception: ApiException) {
                    // Deletes only the compressed file, not the DCIM cache directory it lies in.
                    FileUtils.deleteFile(path)
                    // A null or empty server message is replaced with a generic upload-failed text
                    // before it is posted.
                    if (exception.errorMessage.isNullOrEmpty()) {
                        exception.errorMessage = "上传图片失败"
                    }
                    errorLiveData.value = exception
                }
            })
    }

    private fun createTextBody(text: String): RequestBody {
        // Each text field is sent as its own part, typed multipart/form-data.
        return RequestBody.create(MediaType.parse("multipart/form-data"), text)
    }

    private fun createFilePart(path: String): MultipartBody.Part {
        // The form field is named file, its filename is the full local path, and its body is read
        // from that file as image/jpeg.
        return MultipartBody.Part.createFormData("file", path, RequestBody.create(
            MediaType.parse("image/jpeg"),
            File(path)
        ))
    }
}
