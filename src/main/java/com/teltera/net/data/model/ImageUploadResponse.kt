/*
 * Gson-mapped reply listing the URL strings returned for uploaded images.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class ImageUploadResponse(
    @SerializedName("urls") val urls: List<String>
)
