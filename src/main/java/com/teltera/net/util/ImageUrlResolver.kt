package com.teltera.net.util

import com.teltera.net.data.remote.ApiConfig
import java.io.File

/**
 * 图片地址映射（TelteRaApp 装入 Coil）：服务器返回的相对路径（如 "/uploads/a.jpg"）
 * 拼到 [ApiConfig.baseUrl] 上；已带协议的地址（http、content、file…）和本机已有的文件
 * 返回 null，按原样加载。
 */
fun resolveImageUrl(data: String): String? {
    val path = data.trim()
    if (path.isEmpty() || path.contains(':')) return null
    if (path.startsWith("/") && File(path).exists()) return null
    return ApiConfig.baseUrl + path.trimStart('/')
}
