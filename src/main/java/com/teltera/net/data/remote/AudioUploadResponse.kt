package com.teltera.net.data.remote

import com.google.gson.annotations.SerializedName

/**
 * 语音上传响应数据
 */
data class AudioUploadResponse(
    @SerializedName("audio_url")
    val audioUrl: String,
    @SerializedName("duration")
    val duration: Int
)
