/*
 * Logs the title, content, type and message ID of each OPPO pass-through DataMessage and does
 * nothing else with it. A null message is ignored.
 */
package com.teltera.net.service

import android.content.Context
import android.util.Log

import com.heytap.msp.push.mode.DataMessage
import com.heytap.msp.push.service.CompatibleDataMessageCallbackService

/**
 * OPPO PUSH 透传消息接收 Service —— 继承 CompatibleDataMessageCallbackService。
 *
 * 收到透传消息（DataMessage）时仅做日志记录。
 */
class OppoPushMessageService : CompatibleDataMessageCallbackService() {

    override fun processMessage(context: Context?, message: DataMessage?) {
        if (message == null) return
        // Any exception thrown while reading the message fields is caught and logged as a warning,
        // so the callback never throws.
        try {
            Log.i(
                TAG,
                "OPPO 透传消息到达: title=${message.title} " +
                    "content=${message.content} type=${message.type} " +
                    "messageId=${message.messageID}"
            )
        } catch (e: Exception) {
            Log.w(TAG, "OPPO 透传消息解析失败: ${e.message}")
        }
    }

    private companion object {
        const val TAG = "OppoPushMessageService"
    }
}
