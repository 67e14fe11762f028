/*
 * Receives Xiaomi push callbacks: a successful registration yields a regId that is reported
 * through XiaomiPushHelper on a background coroutine, and a notification click is routed by
 * PushClickRouter to a chat or to system messages. The helper is looked up through a Hilt entry
 * point on each call rather than injected. Failed lookups, reads and reports are logged and
 * dropped, never thrown.
 */
package com.teltera.net.service

import android.content.Context
import android.util.Log
import com.teltera.net.util.PushClickRouter
import com.teltera.net.util.XiaomiPushHelper
import com.xiaomi.mipush.sdk.MiPushClient
import com.xiaomi.mipush.sdk.MiPushCommandMessage
import com.xiaomi.mipush.sdk.MiPushMessage
import com.xiaomi.mipush.sdk.PushMessageReceiver
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * 小米推送接收器 — 接收注册结果 / 点击通知
 */
class XiaomiPushTokenService : PushMessageReceiver() {
    // SupervisorJob 防止一个子协程失败连带取消另一个
    private val serviceScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * 每次需要时从 ApplicationComponent 取 [XiaomiPushHelper]，失败时返回 null。
     */
    private fun obtainHelper(context: Context): XiaomiPushHelper? = try {
        // Any exception from the Hilt lookup becomes null, so callers skip reporting instead of
        // crashing.
        EntryPointAccessors.fromApplication(
            context.applicationContext,
            XiaomiPushEntryPoint::class.java,
        ).xiaomiPushHelper()
    } catch (e: Exception) {
        Log.w(TAG, "获取 XiaomiPushHelper 失败: ${e.message}")
        null
    }

    override fun onReceiveRegisterResult(context: Context, message: MiPushCommandMessage) {
        val code = message.resultCode
        // A failed read leaves arguments null, which falls through to the getRegId fallback below
        // when the code is 0.
        val arguments = try {
            message.commandArguments
        } catch (e: Exception) {
            null
        }

        // commandArguments 中没有 regId 时回退到 MiPushClient.getRegId
        var regId: String? = arguments?.firstOrNull()
        // The fallback runs only on success (code 0) when the first argument is missing or empty.
        if (code == 0L && regId.isNullOrEmpty()) {
            regId = runCatching { MiPushClient.getRegId(context) }.getOrNull()
        }

        // Only the first 16 characters of the regId are logged.
        Log.i(TAG, "小米注册结果 command=${message.command} code=$code regId=${regId?.take(16)}... reason=${message.reason}")

        if (code == 0L && !regId.isNullOrEmpty()) {
            // Without a helper the token is not reported, and nothing here retries it.
            val helper = obtainHelper(context) ?: return
            serviceScope.launch {
                try {
                    // Exceptions are caught inside the coroutine, so a failed report only logs.
                    helper.reportToken(regId)
                } catch (e: Exception) {
                    Log.w(TAG, "onReceiveRegisterResult 上报失败: ${e.message}")
                }
            }
        }
    }

    override fun onNotificationMessageClicked(context: Context, message: MiPushMessage) {
        val extras = try {
            message.extra
        } catch (e: Exception) {
            Log.w(TAG, "读取通知透传参数异常: ${e.message}")
            null
        }
        Log.d(TAG, "小米通知点击 extras=$extras")

        // A chat partner id takes precedence over the system-message check; if neither matches,
        // the click does nothing.
        val chatPartnerId = PushClickRouter.parseChatPartnerId(extras)
        if (chatPartnerId != null) {
            PushClickRouter.deliverChatClick(chatPartnerId)
        } else if (PushClickRouter.isSystemMessage(extras)) {
            PushClickRouter.deliverSystemMessage()
        }
    }

    /**
     * 注册命令失败时记录原因。
     */
    override fun onCommandResult(context: Context, message: MiPushCommandMessage) {
        // Only failed register commands are logged.
        if (message.resultCode != 0L && message.command == COMMAND_REGISTER) {
            Log.w(TAG, "小米注册命令失败 code=${message.resultCode} reason=${message.reason}")
        }
    }

    override fun onNotificationMessageArrived(context: Context, message: MiPushMessage) {
        // 通知到达时不做处理
    }

    /** Hilt EntryPoint — 从 ApplicationComponent 取 XiaomiPushHelper */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface XiaomiPushEntryPoint {
        /**
         * XiaomiPushHelper must be bound in SingletonComponent, or obtainHelper returns null.
         */
        fun xiaomiPushHelper(): XiaomiPushHelper
    }

    companion object {
        private const val TAG = "XiaomiPushTokenService"
        /**
         * Compared against message.command in onCommandResult.
         */
        private const val COMMAND_REGISTER = "register"
    }
}
