/*
 * Gson-mapped body sending a non-null list of image strings.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class ImageUploadRequest(
    @SerializedName("images") val images: List<String>
)
