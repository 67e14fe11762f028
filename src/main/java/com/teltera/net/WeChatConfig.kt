package com.teltera.net

// ========== 微信配置 ==========
/**
 * 微信应用配置类。
 *
 * 存放微信开放平台分配的 AppID 和 AppSecret。
 */
object WeChatConfig {
    /** 微信应用 ID */
    const val APP_ID = "YOUR_WECHAT_APP_ID"

    /** 微信应用密钥 */
    const val APP_SECRET = "YOUR_WECHAT_APP_SECRET"
}
