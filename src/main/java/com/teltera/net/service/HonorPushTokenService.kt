package com.teltera.net.service

import android.util.Log

import com.hihonor.push.sdk.HonorPushDataMsg
import com.teltera.net.util.HonorPushHelper

import com.hihonor.push.sdk.HonorMessageService
import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 荣耀 Push SDK 推送服务
 *
 * 通过 Hilt 注入 [HonorPushHelper]，处理荣耀推送的 Token 刷新和透传消息。
 */
@AndroidEntryPoint(HonorMessageService::class)
class HonorPushTokenService : Hilt_HonorPushTokenService() {

    private companion object {
        const val TAG = "HonorPushTokenService"
    }

    @Inject
    lateinit var honorPushHelper: HonorPushHelper

    /**
     * This scope runs on the main thread and is cancelled in onDestroy. reportToken runs on
     * Main unless it switches dispatcher itself.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * 荣耀颁发/刷新 Token 时回调。
     *
     * @param token 荣耀推送 Token 字符串，非空时上报后端
     */
    override fun onNewToken(token: String?) {
        super.onNewToken(token)
        // Null or empty tokens are neither logged nor reported. Only the first 16 characters are
        // logged.
        if (!token.isNullOrEmpty()) {
            Log.i(TAG, "荣耀 onNewToken: ${token.take(16)}...")
            scope.launch {
                honorPushHelper.reportToken(token)
            }
        }
    }

    /**
     * 荣耀透传消息回调，仅做日志记录。
     */
    override fun onMessageReceived(msg: HonorPushDataMsg?) {
        // msg may be null. The safe calls then log "null" for both type and data.
        Log.d(TAG, "荣耀透传消息 type=${msg?.type} data=${msg?.data}")
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }
}
