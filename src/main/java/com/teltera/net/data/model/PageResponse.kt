/*
 * Holds one page of a paged reply whose list may arrive under any of several JSON keys, merging
 * them into one items property and reading the page size from either key spelling.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class PageResponse<T>(
    @SerializedName("total") val total: Int,
    @SerializedName("page") val page: Int,
    @SerializedName("pageSize") private val _pageSize: Int? = null,
    @SerializedName("page_size") private val _pageSizeUnderscore: Int? = null
) {
    @SerializedName("items") private var _items: List<T>? = null
    @SerializedName("posts") private var _posts: List<T>? = null
    @SerializedName("comments") private var _comments: List<T>? = null
    @SerializedName("replies") private var _replies: List<T>? = null
    @SerializedName("messages") private var _messages: List<T>? = null
    @SerializedName("announcements") private var _announcements: List<T>? = null

    private var _manualItems: List<T>? = null

    /**
     * Used by code rather than by parsing: stores pageSize under the camel-case field, and the
     * given items outrank any parsed list.
     */
    constructor(items: List<T>, total: Int, page: Int, pageSize: Int) : this(total, page, pageSize, null) {
        _manualItems = items
    }

    /**
     * The first non-null source wins, so a reply carrying both items and posts yields items.
     */
    val items: List<T>
        get() = _manualItems ?: _items ?: _posts ?: _comments ?: _replies ?: _messages ?: _announcements ?: emptyList()
    /**
     * The camel-case key wins over snake_case, and with neither the size is 20.
     */
    val pageSize: Int get() = _pageSize ?: _pageSizeUnderscore ?: 20
}
