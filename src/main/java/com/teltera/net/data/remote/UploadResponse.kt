/*
 * Holds an uploaded file's url; with no SerializedName, the JSON key must be exactly url.
 */
package com.teltera.net.data.remote

data class UploadResponse(val url: String)
