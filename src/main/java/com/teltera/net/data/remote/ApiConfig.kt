package com.teltera.net.data.remote

/**
 * 服务器地址：REST（Retrofit）与聊天 WebSocket 共用这一个设置。
 *
 * 默认正式服务器；运行或测试时用 Java 系统属性 `teltera.base_url`
 * （如 `http://127.0.0.1:8080/`）指向其他服务器。地址只含主机根路径，以 "/" 结尾。
 */
object ApiConfig {
    const val BASE_URL_PROPERTY = "teltera.base_url"
    const val DEFAULT_BASE_URL = "https://www.chatapp.example/"

    val baseUrl: String
        get() = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL).trimEnd('/') + "/"
}
