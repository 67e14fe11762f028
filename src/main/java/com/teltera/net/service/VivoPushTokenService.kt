/*
 * vivo push receiver that reports regId changes through VivoPushHelper, ignores pass-through
 * messages, and routes notification clicks through PushClickRouter. The receiver is not injected
 * by Hilt, so the helper is looked up through a Hilt entry point each time a regId arrives.
 * Reports run on this instance's IO scope. Click routing runs synchronously on the callback
 * thread.
 */
package com.teltera.net.service

import android.content.Context
import android.util.Log

import com.vivo.push.model.UPSNotificationMessage
import com.vivo.push.model.UnvarnishedMessage
import com.vivo.push.sdk.OpenClientPushMessageReceiver
import com.teltera.net.util.PushClickRouter
import com.teltera.net.util.VivoPushHelper

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * vivo PUSH 消息接收器 —— 继承 OpenClientPushMessageReceiver。
 *
 * 三个核心方法：
 * 1. [onReceiveRegId]: Token 获取/刷新 → 上报
 * 2. [onTransmissionMessage]: 透传消息到达 → 留空
 * 3. [onNotificationMessageClicked]: 通知点击 → 按参数路由
 *
 * 通过 EntryPointAccessors 获取 VivoPushHelper。
 */
class VivoPushTokenService : OpenClientPushMessageReceiver() {

    /**
     * The SupervisorJob keeps a failed report from cancelling the scope. Each receiver instance
     * has its own scope.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * vivo RegId 获取/刷新回调。
     *
     * 通过 EntryPointAccessors 获取 VivoPushHelper，上报 Token。
     */
    override fun onReceiveRegId(context: Context, regId: String) {
        // The log line comes before the empty check, so an empty regId is still logged.
        Log.i(TAG, "收到 vivo regId 变化: ${regId.take(16)}...")
        if (regId.isEmpty()) return

        // If the helper cannot be obtained, this regId is dropped with no report. The only trace
        // is the warning from obtainHelper.
        val helper = obtainHelper(context) ?: return
        serviceScope.launch {
            try {
                helper.reportToken(regId)
            } catch (e: Exception) {
                Log.w(TAG, "onReceiveRegId 上报失败: ${e.message}")
            }
        }
    }

    /**
     * vivo 透传消息到达回调，当前不处理。
     */
    override fun onTransmissionMessage(context: Context, msg: UnvarnishedMessage) {
    }

    /**
     * vivo 通知点击回调。
     *
     * 用户点击推送通知时触发，按通知参数解析：
     * - 解析出聊天对象 ID → PushClickRouter.deliverChatClick
     * - 系统消息 → PushClickRouter.deliverSystemMessage
     * - 未命中任何分支：不做额外导航
     *
     * 读取参数时用 try/catch 兜底，异常时按无参数处理。
     */
    override fun onNotificationMessageClicked(context: Context, msg: UPSNotificationMessage) {
        // If reading params throws, it is treated the same as having no params. Null is then
        // passed to both parser calls below.
        val params = try {
            msg.params
        } catch (e: Exception) {
            Log.w(TAG, "读取通知透传参数异常: ${e.message}")
            null
        }
        Log.d(TAG, "vivo 通知点击 params=$params")

        val partnerId = PushClickRouter.parseChatPartnerId(params)
        // The chat check comes first. Params that yield a partner ID and also look like a system
        // message route to the chat.
        when {
            partnerId != null -> PushClickRouter.deliverChatClick(partnerId)
            PushClickRouter.isSystemMessage(params) -> PushClickRouter.deliverSystemMessage()
            else -> Unit // 未命中：不做额外导航
        }
    }

    /**
     * 通过 Hilt EntryPoint 获取 VivoPushHelper 实例。
     */
    private fun obtainHelper(context: Context): VivoPushHelper? {
        // EntryPointAccessors.fromApplication needs the application-level component, so the
        // application context is used. Any failure, such as the application not being set up for
        // Hilt, becomes null.
        return try {
            val appContext = context.applicationContext
            val entryPoint = EntryPointAccessors.fromApplication(
                appContext,
                VivoPushEntryPoint::class.java
            )
            entryPoint.vivoPushHelper()
        } catch (e: Exception) {
            Log.w(TAG, "获取 VivoPushHelper 失败: ${e.message}")
            null
        }
    }

    /**
     * Lets Hilt hand the singleton-scoped VivoPushHelper to this receiver, which Hilt does not
     * create.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface VivoPushEntryPoint {
        fun vivoPushHelper(): VivoPushHelper
    }

    companion object {
        private const val TAG = "VivoPushTokenService"
    }
}
