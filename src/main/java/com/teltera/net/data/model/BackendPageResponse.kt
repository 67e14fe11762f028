package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 后端分页响应模型。
 * 用于接收后端分页接口返回的分页数据（包含分页元信息）。
 *
 * @param T 列表项的数据类型
 * @property posts     列表数据数组
 * @property total     总记录数
 * @property page      当前页码
 * @property pageSize  每页大小
 */
data class BackendPageResponse<T>(
    @SerializedName("posts") val posts: List<T>,
    @SerializedName("total") val total: Int,
    @SerializedName("page") val page: Int,
    @SerializedName("page_size") val pageSize: Int
)
