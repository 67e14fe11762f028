/*
 * Holds one popup's settings, read from JSON by Gson, each property bound to its snake_case key
 * through SerializedName.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * Only id, popupType and title have no default; the other text, link and display fields default to
 * null, and priority and displayDuration default to 0.
 */
data class PopupInfo(
    @SerializedName("id")
    val id: Int,
    @SerializedName("popup_type")
    val popupType: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("content")
    val content: String? = null,
    @SerializedName("image_url")
    val imageUrl: String? = null,
    @SerializedName("link_url")
    val linkUrl: String? = null,
    @SerializedName("link_type")
    val linkType: String? = null,
    @SerializedName("priority")
    val priority: Int = 0,
    @SerializedName("show_frequency")
    val showFrequency: String? = null,
    @SerializedName("display_mode")
    val displayMode: String? = null,
    @SerializedName("display_duration")
    val displayDuration: Int = 0,
    @SerializedName("action")
    val action: PopupAction? = null
)
