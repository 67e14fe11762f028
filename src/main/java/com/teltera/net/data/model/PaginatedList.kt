/*
 * Holds one page of results whose list is read from an items or a logs key.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class PaginatedList<T>(
    val total: Int = 0,
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20
) {
    @SerializedName("items") private var _items: List<T>? = null
    @SerializedName("logs") private var _logs: List<T>? = null

    private var _manualItems: List<T>? = null

    /**
     * items is checked before logs, and with neither the result is an empty list.
     */
    val items: List<T> get() = _manualItems ?: _items ?: _logs ?: emptyList()
}
