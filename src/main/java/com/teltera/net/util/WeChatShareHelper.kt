/*
 * Shares a web page link card to a WeChat scene. It keeps no state. Each call builds a new IWXAPI
 * from the Context it is given, checks that WeChat is installed, and sends the request. A share
 * returns false without building anything when WeChat is missing. A true result only means the
 * request was handed to WeChat.
 */
package com.teltera.net.util

import android.content.Context
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WeChatShareHelper {

    /**
     * 分享网页链接到微信
     * @param context 上下文
     * @param url 网页链接
     * @param title 分享卡片标题
     * @param description 分享卡片描述
     * @param scene 分享场景: 0=聊天界面, 1=朋友圈, 2=收藏
     * @return true if share request sent successfully
     */
    fun shareWebPage(
        context: Context,
        url: String,
        title: String,
        description: String,
        scene: Int = SendMessageToWX.Req.WXSceneSession
    ): Boolean {
        // A fresh handle is built on every call from the Context as passed, not its application
        // context.
        val wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        // Returns false before building any message.
        if (!wxApi.isWXAppInstalled) return false

        val webpage = WXWebpageObject().apply {
            webpageUrl = url
        }

        val message = WXMediaMessage(webpage).apply {
            this.title = title
            this.description = description
        }

        val req = SendMessageToWX.Req().apply {
            // The id is "webpage" followed by the current millisecond clock.
            transaction = buildTransaction("webpage")
            this.message = message
            this.scene = scene
        }

        // The scene value is passed through unchecked.
        return wxApi.sendReq(req)
    }

    /**
     * 检查微信是否已安装
     */
    fun isWeChatInstalled(context: Context): Boolean {
        val wxApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", true)
        return wxApi.isWXAppInstalled
    }

    private fun buildTransaction(type: String): String {
        // An empty type yields just the millisecond value. Two calls within the same millisecond
        // get identical ids.
        return if (type.isEmpty()) System.currentTimeMillis().toString()
        else "$type${System.currentTimeMillis()}"
    }
}
