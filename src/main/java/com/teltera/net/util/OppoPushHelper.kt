package com.teltera.net.util

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.heytap.msp.push.HeytapPushManager
import com.heytap.msp.push.callback.ICallBackResultService
import com.teltera.net.data.model.PushTokenRequest
import com.teltera.net.data.remote.PushService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * OPPO（HeyTap MSP）推送工具类
 *
 * 核心流程：
 * 1. isOppoAvailable() → 初始化 SDK 后判断是否支持 OPPO 推送
 * 2. syncPushToken()   → 主入口：注册（带 10 秒超时）取 registerID 并上报
 * 3. reportToken()     → 上报 platform="oppo" + token + deviceId，30 秒内同一 token 不重复上报
 */
@Singleton
class OppoPushHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pushService: PushService
) {
    companion object {
        private const val TAG = "OppoPushHelper"
        private const val PLATFORM = "oppo"
        private const val APP_KEY = "YOUR_OPPO_APP_KEY"
        private const val APP_SECRET = "YOUR_OPPO_APP_SECRET"
        private const val PREFS_NAME = "oppo_push_prefs"
        private const val KEY_LAST_REPORTED = "last_reported_reg_id"
        private const val KEY_LAST_REPORT_TIME = "last_report_time"
        private const val MIN_REPORT_INTERVAL_MS = 30_000L
        private const val REGISTER_TIMEOUT_MS = 10_000L

        /** 清除上报缓存，使 registerID 可以重新上报。 */
        @JvmStatic
        fun clearReportedCache(context: Context) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(KEY_LAST_REPORTED)
                .remove(KEY_LAST_REPORT_TIME)
                .apply()
        }
    }

    /** SDK 须先 init 才能判断是否支持推送。 */
    fun isOppoAvailable(): Boolean {
        return try {
            HeytapPushManager.init(context, false)
            HeytapPushManager.isSupportPush(context)
        } catch (e: Exception) {
            Log.w(TAG, "OPPO 推送可用性检查异常: ${e.message}")
            false
        }
    }

    suspend fun syncPushToken() {
        if (!isOppoAvailable()) {
            Log.d(TAG, "设备不支持 OPPO 推送，跳过 registerID 上报")
            return
        }
        val regId = register() ?: runCatching { HeytapPushManager.getRegisterID() }.getOrNull()
        if (regId.isNullOrEmpty()) {
            Log.d(TAG, "OPPO registerID 为空，下次启动重试")
            return
        }
        reportToken(regId)
    }

    /** 注册并等待 onRegister 回调；超时、失败或异常时返回 null。 */
    private suspend fun register(): String? = withTimeoutOrNull(REGISTER_TIMEOUT_MS) {
        withContext(Dispatchers.Main) {
            suspendCancellableCoroutine { cont ->
                try {
                    HeytapPushManager.register(context, APP_KEY, APP_SECRET, object : ICallBackResultService {
                        override fun onRegister(responseCode: Int, registerID: String?) {
                            Log.i(TAG, "OPPO 注册结果 code=$responseCode regId=${registerID?.take(16)}...")
                            if (cont.isActive) cont.resume(if (responseCode == 0) registerID else null)
                        }

                        override fun onError(errorCode: Int, message: String?) {
                            Log.w(TAG, "OPPO 注册失败 code=$errorCode msg=$message")
                            if (cont.isActive) cont.resume(null)
                        }
                    })
                } catch (e: Exception) {
                    Log.w(TAG, "OPPO register 调用异常: ${e.message}")
                    if (cont.isActive) cont.resume(null)
                }
            }
        }
    }

    suspend fun reportToken(regId: String) {
        if (regId.isEmpty()) return
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val lastReported = prefs.getString(KEY_LAST_REPORTED, null)
            val lastReportTime = prefs.getLong(KEY_LAST_REPORT_TIME, 0L)
            if (lastReported == regId && now - lastReportTime < MIN_REPORT_INTERVAL_MS) {
                Log.d(TAG, "registerID 未变化且 30s 内已上报，跳过")
                return
            }
            val deviceId = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (_: Exception) { null }

            pushService.reportPushToken(PushTokenRequest(PLATFORM, regId, deviceId))
            Log.i(TAG, "OPPO registerID 上报成功")
            prefs.edit()
                .putString(KEY_LAST_REPORTED, regId)
                .putLong(KEY_LAST_REPORT_TIME, now)
                .apply()
        } catch (e: Exception) {
            Log.w(TAG, "OPPO registerID 上报失败（不影响主链路，下次启动重试）: ${e.message}")
        }
    }
}
