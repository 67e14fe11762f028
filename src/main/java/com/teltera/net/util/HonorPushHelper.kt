/*
 * Reports this device's Honor push token to the backend through PushService, and stops early on
 * devices where the SDK says push is unsupported. syncPushToken checks support, runs SDK init on
 * the main dispatcher, and waits for the token from a callback bridged into a coroutine. It then
 * passes any non-empty token to reportToken. reportToken keeps the last reported token and its
 * time in SharedPreferences, so the same token is sent at most once per window; clearReportedCache
 * wipes that record. The volatile initialized flag is shared across calls, so init runs once after
 * it first succeeds.
 */
package com.teltera.net.util

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.hihonor.push.sdk.HonorPushCallback
import com.hihonor.push.sdk.HonorPushClient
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
 * 荣耀推送工具类
 *
 * 核心流程：
 * 1. isHonorAvailable() → 判断是否支持荣耀推送（同步、不抛异常）
 * 2. ensureInitialized() → 统一初始化入口（已初始化则直接返回）
 * 3. syncPushToken()    → 主入口
 *    - 不支持荣耀推送直接返回
 *    - 在主线程初始化
 *    - getPushToken()（带 10 秒超时）
 *    - 本地缓存比对，token 未变且 30 秒内已上报则跳过
 *    - 上报 platform + token + deviceId
 */
@Singleton
class HonorPushHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pushService: PushService
) {
    companion object {
        private const val TAG = "HonorPushHelper"
        private const val PLATFORM = "honor"
        private const val PREFS_NAME = "honor_push_prefs"
        private const val KEY_LAST_REPORTED = "last_reported_token"
        private const val KEY_LAST_REPORT_TIME = "last_report_time"
        /**
         * Compared against a wall-clock difference, e.g. last report at 100_000 and now 125_000
         * gives 25_000, inside the window, so the same token is skipped; at 131_000 it is sent
         * again.
         */
        private const val MIN_REPORT_INTERVAL_MS = 30_000L
        /**
         * Upper bound for fetchPushToken; if the SDK callback has not arrived by then, the result
         * is null.
         */
        private const val TOKEN_TIMEOUT_MS = 10_000L

        /**
         * 静态方法：清除上报缓存
         * 清除后下次 reportToken 不会因 token 未变且 30s 内已上报而跳过
         */
        @JvmStatic
        fun clearReportedCache(context: Context) {
            // With both keys gone, lastToken reads as null in reportToken, so its skip condition
            // fails for any token.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(KEY_LAST_REPORTED)
                .remove(KEY_LAST_REPORT_TIME)
                .apply()
        }
    }

    /** 标记是否已初始化，防止重复 init */
    @Volatile
    private var initialized = false

    /**
     * 判断当前设备是否支持荣耀推送
     * 使用 checkSupportHonorPush，直接传 Context
     */
    fun isHonorAvailable(): Boolean {
        // Any exception from the SDK is logged and treated as unsupported, so syncPushToken
        // returns before init or token fetch.
        return try {
            val client: HonorPushClient = HonorPushClient.getInstance()
            client.checkSupportHonorPush(context)
        } catch (e: Exception) {
            Log.w(TAG, "荣耀推送可用性检查异常: ${e.message}")
            false
        }
    }

    /**
     * 同步 Push Token 到服务端（主方法）
     * SDK 初始化在主线程执行。
     */
    suspend fun syncPushToken() {
        if (!isHonorAvailable()) {
            Log.d(TAG, "非荣耀设备或不支持推送，跳过 token 上报")
            return
        }

        // 1. 初始化 SDK（已初始化则跳过）
        withContext(Dispatchers.Main) { ensureInitialized() }

        // 2. 获取 push token
        val token = fetchPushToken()
        // Null covers timeout, onFailure and a thrown call; an empty string from onSuccess also
        // stops here, leaving reporting to a later reportToken call.
        if (token.isNullOrEmpty()) {
            Log.d(TAG, "荣耀 push token 为空，等待 onNewToken 回调")
            return
        }

        // 3. 上报到服务端
        reportToken(token)
    }

    /**
     * 初始化 SDK
     * 已初始化时直接返回 true
     */
    private fun ensureInitialized(): Boolean {
        // The flag is set only after init returns without throwing, so a failed init is tried
        // again on the next sync.
        if (initialized) return true
        return try {
            val client: HonorPushClient = HonorPushClient.getInstance()
            client.init(context, true)
            initialized = true
            Log.i(TAG, "荣耀 Push SDK 初始化完成")
            true
        } catch (e: Exception) {
            Log.w(TAG, "荣耀 Push SDK 初始化失败（检查 com.hihonor.push.app_id）: ${e.message}")
            false
        }
    }

    /**
     * 获取荣耀 Push Token，带超时
     * 超时、失败或调用异常时返回 null
     */
    private suspend fun fetchPushToken(): String? =
        withTimeoutOrNull(TOKEN_TIMEOUT_MS) {
            // On timeout, withTimeoutOrNull cancels this suspension; the isActive checks below
            // keep a late or duplicate callback from resuming a continuation that is no longer
            // waiting.
            suspendCancellableCoroutine { cont ->
                try {
                    val client: HonorPushClient = HonorPushClient.getInstance()

                    client.getPushToken(object : HonorPushCallback<String> {
                        override fun onSuccess(token: String?) {
                            // Only the first 16 characters are logged; the token itself may be
                            // null and is passed on unchanged.
                            Log.i(TAG, "getPushToken 成功: ${token?.take(16)}...")
                            if (cont.isActive) cont.resume(token)
                        }

                        override fun onFailure(code: Int, message: String?) {
                            Log.w(TAG, "getPushToken 失败 code=$code msg=$message")
                            if (cont.isActive) cont.resume(null)
                        }
                    })
                } catch (e: Exception) {
                    Log.w(TAG, "getPushToken 调用异常: ${e.message}")
                    if (cont.isActive) cont.resume(null)
                }
            }
        }

    /**
     * 上报 token 到服务端
     * 30 秒内同一 token 只上报一次
     */
    suspend fun reportToken(token: String) {
        // An empty token neither reads nor writes the cache and makes no network call.
        if (token.isEmpty()) return
        try {
            // 本地缓存检查（防高频上报）
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val lastToken = prefs.getString(KEY_LAST_REPORTED, null)
            val lastTime = prefs.getLong(KEY_LAST_REPORT_TIME, 0L)

            // Both conditions must hold to skip, so a changed token is reported at once, whatever
            // the time since the last report.
            if (lastToken == token && now - lastTime < MIN_REPORT_INTERVAL_MS) {
                Log.d(TAG, "token 未变化且 ${MIN_REPORT_INTERVAL_MS / 1000}s 内已上报，跳过")
                return
            }

            // 上报服务端（不带 userId）
            val deviceId = try {
                // A failed ANDROID_ID lookup gives a null deviceId instead of aborting the report.
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (_: Exception) { null }

            // If this call throws, the cache below is not written, so the next call sends the same
            // token again.
            pushService.reportPushToken(
                PushTokenRequest(
                    platform = PLATFORM,
                    token = token,
                    deviceId = deviceId
                )
            )
            Log.i(TAG, "荣耀 push token 上报成功")

            // 更新缓存
            prefs.edit()
                .putString(KEY_LAST_REPORTED, token)
                .putLong(KEY_LAST_REPORT_TIME, now)
                .apply()
        } catch (e: Exception) {
            // Every exception in the block, including preference access, is logged and dropped;
            // callers see a normal return.
            Log.w(TAG, "荣耀 push token 上报失败（不影响主链路，下次启动重试）: ${e.message}")
        }
    }
}
