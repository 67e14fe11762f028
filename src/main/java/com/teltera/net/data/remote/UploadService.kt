/*
 * Sends one image as a multipart POST. The caller supplies the full Authorization header value on
 * each call.
 */
package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import okhttp3.MultipartBody
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface UploadService {
    @Multipart
    @POST("/api/upload/image")
    suspend fun uploadImage(
        @Header("Authorization") token: String,
        @Part file: MultipartBody.Part,
    ): ApiResponse<UploadResponse>
}
