/*
 * Details of an app package from the server, including version and download URL; upload_time stays
 * a raw string and file_size a Long.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class AppInfoResponse(
    @SerializedName("id") val id: String,
    @SerializedName("version") val version: String,
    @SerializedName("file_name") val fileName: String,
    @SerializedName("file_size") val fileSize: Long,
    @SerializedName("upload_time") val uploadTime: String,
    @SerializedName("download_url") val downloadUrl: String
)
