/*
 * Names a popup action and the set of APIs it uses; absent fields stay null.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class PopupAction(
    @SerializedName("name") val name: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("apis") val apis: PopupApis? = null
)
