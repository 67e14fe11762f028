/*
 * Groups a popup's categories and question-creation values with its parameters; missing keys stay
 * null.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class PopupApis(
    @SerializedName("categories") val categories: String? = null,
    @SerializedName("create_question") val createQuestion: String? = null,
    @SerializedName("params") val params: PopupParams? = null
)
