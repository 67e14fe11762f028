/*
 * Receives HMS push token refreshes and hands each non-empty token to HmsPushHelper.reportToken on
 * a coroutine scope owned by the service. The scope is cancelled in onDestroy, so any report still
 * in flight then stops.
 */
package com.teltera.net.service

import android.util.Log

import com.teltera.net.util.HmsPushHelper

import com.huawei.hms.push.HmsMessageService
import dagger.hilt.android.AndroidEntryPoint

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * 华为 HMS Push 服务 —— 接收 Token 刷新回调。
 *
 * - onNewToken(token): 收到新的 Push Token 时触发，通过 HmsPushHelper 上报
 */
@AndroidEntryPoint(HmsMessageService::class)
class HmsPushTokenService : Hilt_HmsPushTokenService() {

    /**
     * The SupervisorJob keeps the scope usable for later tokens after one report fails. The IO
     * dispatcher moves the report off the callback thread.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Inject
    lateinit var hmsPushHelper: HmsPushHelper

    override fun onNewToken(token: String?) {
        // Only the first 16 characters are logged. A null token still logs here, as the text
        // "null...", before the check below drops it.
        Log.i(TAG, "收到 HMS 新 Push Token: ${token?.take(16)}...")
        if (token.isNullOrEmpty()) return

        serviceScope.launch {
            // Report errors are logged as warnings and swallowed. The token is not retried.
            try {
                hmsPushHelper.reportToken(token)
            } catch (e: Exception) {
                Log.w(TAG, "onNewToken 上报失败: ${e.message}")
            }
        }
    }

    /**
     * Cancelling the scope first drops any report that has not finished.
     */
    override fun onDestroy() {
        serviceScope.cancel()
        super.onDestroy()
    }

    companion object {
        private const val TAG = "HmsPushTokenService"
    }
}
