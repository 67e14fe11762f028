/*
 * Starts the chat foreground service after the device finishes booting, but only when
 * LoginStateHelper reports a logged-in user.
 */
package com.teltera.net.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.teltera.net.service.ChatForegroundService
import com.teltera.net.util.LoginStateHelper

/**
 * 设备重启广播接收器
 *
 * 监听系统启动完成广播，用户已登录时在设备重启后自动启动聊天前台服务。
 */
class BootReceiver : BroadcastReceiver() {

    companion object {
        const val TAG = "BootReceiver"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action delivered to this receiver is ignored without logging.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            Log.d(TAG, "收到系统启动完成广播")
            if (LoginStateHelper.isLoggedIn(context)) {
                Log.d(TAG, "用户已登录，启动聊天后台服务")
                // A failure to start the service is only logged, so onReceive still returns
                // normally and nothing retries.
                try {
                    ChatForegroundService.startService(context)
                } catch (e: Exception) {
                    Log.e(TAG, "启动聊天服务失败: ${e.message}")
                }
            } else {
                Log.d(TAG, "用户未登录，跳过启动聊天服务")
            }
        }
    }
}
