/*
 * The @Url argument overrides the client's base URL, so the request goes to whatever host the
 * caller passes. The file part has no name in @Part, so the MultipartBody.Part must carry its own
 * form and file name.
 */
package com.fentera.travelclient.common.api

import io.reactivex.Observable
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * Object-storage form upload: the signed fields and the file go to the host the upload signature
 * names.
 */
interface UploadService {
    @Multipart
    @POST
    fun upload(
        @Url url: String,
        @Part("key") key: RequestBody,
        @Part("policy") policy: RequestBody,
        @Part("OSSAccessKeyId") accessId: RequestBody,
        @Part("Signature") signature: RequestBody,
        @Part("success_action_status") successStatus: RequestBody,
        @Part file: MultipartBody.Part,
    ): Observable<ResponseBody>
}
