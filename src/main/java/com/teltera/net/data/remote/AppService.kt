package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.AppInfoResponse
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * 应用信息相关 API 接口
 */
interface AppService {

    /**
     * 获取应用信息
     * GET /api/app/info
     */
    @GET("/api/app/info")
    suspend fun getAppInfo(): ApiResponse<AppInfoResponse>

    /**
     * 下载应用
     * GET /api/app/download/{app_id}
     * @param appId 应用ID
     * @return 二进制文件
     */
    @GET("/api/app/download/{app_id}")
    suspend fun downloadApp(@Path("app_id") appId: String): ResponseBody
}
