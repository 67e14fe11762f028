/*
 * Wraps the vivo push client so that, on devices whose manufacturer is "vivo" or "iqoo", the SDK
 * is initialized once, push is switched on, the registration id is fetched and sent to the backend
 * through PushService with platform "vivo". syncPushToken drives the flow: isVivoAvailable gates
 * it and also triggers initialization, turnOnPush runs on the IO dispatcher, fetchRegId waits up
 * to 10 seconds for the SDK callback, and a non-empty id goes to reportToken. reportToken can also
 * be called directly with an id obtained elsewhere. The last reported id and its time live in a
 * private SharedPreferences file, which reportToken reads to throttle repeats and
 * clearReportedCache wipes.
 */
package com.teltera.net.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import com.vivo.push.PushConfig
import com.vivo.push.listener.IPushQueryActionListener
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
 * vivo PUSH SDK 封装。
 *
 * 本类做两件事：
 * 1. 被动触发 — 拉取 regId
 * 2. 上报 — 调 [PushService.reportPushToken]，平台标识 "vivo"
 *
 * 防御性设计：
 * - 仅当 regId 相同 **且** 30 秒内上报过才跳过
 * - getRegId 加 10 秒超时，避免回调永久不触发导致协程永久 suspend
 */
@Singleton
class VivoPushHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pushService: PushService
) {
    companion object {
        private const val TAG = "VivoPushHelper"
        private const val PLATFORM = "vivo"
        private const val PREFS_NAME = "vivo_push_prefs"
        private const val KEY_LAST_REPORTED = "last_reported_reg_id"
        private const val KEY_LAST_REPORT_TIME = "last_report_time"
        private const val MIN_REPORT_INTERVAL_MS = 30_000L   // 30 秒内跳过重复上报
        private const val REG_ID_TIMEOUT_MS = 10_000L        // getRegId 最多等待 10s

        /**
         * 清除已上报缓存，使下次 reportToken 不会被节流逻辑跳过。
         */
        @JvmStatic
        fun clearReportedCache(context: Context) {
            // With both keys gone, the stored id reads as null and can never equal a regId, so the
            // next reportToken always sends.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_LAST_REPORTED)
                .remove(KEY_LAST_REPORT_TIME)
                .apply()
        }
    }

    /**
     * Set only after initialize returns without throwing, so a failed attempt is retried on the
     * next call instead of being remembered.
     */
    @Volatile
    private var initialized = false

    /**
     * 拉取 vivo regId 并上报。
     *
     * regId 为空时不上报，等待 onReceiveRegId 回调。
     */
    suspend fun syncPushToken() {
        // 非 vivo 设备直接返回，无需 initialize + getRegId
        if (!isVivoAvailable()) {
            Log.d(TAG, "非 vivo 设备，跳过推送 regId 上报")
            return
        }

        // 在 IO 线程初始化 SDK 并打开推送
        withContext(Dispatchers.IO) {
            // isVivoAvailable normally initialized already, so this returns at once; it retries
            // only if that earlier attempt threw.
            if (!ensureInitialized()) return@withContext
            val client = PushClient.getInstance(context)
            try {
                // A failure here is only logged; the regId fetch below still runs.
                client.turnOnPush(object : IPushActionListener {
                    override fun onStateChanged(state: Int) {
                        Log.d(TAG, "turnOnPush state=$state")
                    }
                })
            } catch (e: Exception) {
                Log.w(TAG, "turnOnPush 失败: ${e.message}")
            }
        }

        // Null covers the 10-second timeout, onFail, and an exception thrown by getRegId.
        val regId = fetchRegId()
        if (regId.isNullOrEmpty()) {
            Log.d(TAG, "vivo regId 为空，等待 onReceiveRegId 回调")
            return
        }
        reportToken(regId)
    }

    private fun ensureInitialized(): Boolean {
        if (initialized) return true
        return try {
            val client = PushClient.getInstance(context)
            // checkManifest 失败只记录，不阻断 initialize
            try {
                client.checkManifest()
            } catch (e: Exception) {
                Log.w(TAG, "vivo Manifest 配置检查未通过（检查 api_key/app_id meta-data）: ${e.message}")
            }
            client.initialize(
                PushConfig.Builder()
                    .agreePrivacyStatement(true)
                    .build()
            )
            initialized = true
            Log.i(TAG, "vivo Push SDK 初始化完成")
            true
        } catch (e: Exception) {
            Log.w(TAG, "vivo Push SDK 初始化失败: ${e.message}")
            false
        }
    }

    /**
     * 桥接 IPushQueryActionListener 到协程（带 10 秒超时）。
     *
     * 加 [withTimeoutOrNull] 防止回调不触发时协程永久 suspend。
     */
    private suspend fun fetchRegId(): String? = withTimeoutOrNull(REG_ID_TIMEOUT_MS) {
        suspendCancellableCoroutine { cont ->
            try {
                val client = PushClient.getInstance(context)
                client.getRegId(object : IPushQueryActionListener {
                    override fun onSuccess(regId: String?) {
                        Log.i(TAG, "getRegId 成功: ${regId?.take(16)}...")
                        // The isActive check keeps a callback that arrives after the timeout
                        // cancelled the wait, or a second callback, from resuming the continuation
                        // again.
                        if (cont.isActive) cont.resume(regId)
                    }

                    override fun onFail(code: Int?) {
                        Log.w(TAG, "getRegId onFail code=$code")
                        if (cont.isActive) cont.resume(null)
                    }
                })
            } catch (e: Exception) {
                Log.w(TAG, "getRegId 调用异常: ${e.message}")
                if (cont.isActive) cont.resume(null)
            }
        }
    }

    /**
     * 上报 regId 到后端。
     * 节流：仅当 regId 与上次相同 **且** 距上次上报不足 [MIN_REPORT_INTERVAL_MS]
     * 才跳过。
     */
    suspend fun reportToken(regId: String) {
        if (regId.isEmpty()) return
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val lastReportedId  = prefs.getString(KEY_LAST_REPORTED, null)
            val lastReportTime  = prefs.getLong(KEY_LAST_REPORT_TIME, 0L)
            // regId 未变化且 30 秒内已上报则跳过
            if (lastReportedId == regId && now - lastReportTime < MIN_REPORT_INTERVAL_MS) {
                Log.d(TAG, "regId 未变化且 ${MIN_REPORT_INTERVAL_MS / 1000}s 内已上报，跳过")
                return
            }

            // A failed lookup yields null, and the request is still sent with that null deviceId.
            val androidId = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) { null }

            pushService.reportPushToken(
                PushTokenRequest(
                    platform = PLATFORM,
                    token = regId,
                    deviceId = androidId
                )
            )
            Log.i(TAG, "vivo regId 上报成功")
            // Written only after reportPushToken returns without throwing, so a failed report
            // leaves the old cache and the next attempt is not throttled.
            prefs.edit()
                .putString(KEY_LAST_REPORTED, regId)
                .putLong(KEY_LAST_REPORT_TIME, now)
                .apply()
        } catch (e: Exception) {
            // Every failure, from reading prefs to the network call, ends here; the caller just
            // sees a normal return.
            Log.w(TAG, "vivo regId 上报失败（不影响主链路，下次启动重试）: ${e.message}")
        }
    }

    /** vivo SDK 是否可用（设备品牌 + SDK 自检）。 */
    fun isVivoAvailable(): Boolean {
        // Lowercasing makes the check case-insensitive, so "VIVO" and "iQOO" also match.
        val brand = Build.MANUFACTURER?.lowercase() ?: ""
        if (brand != "vivo" && brand != "iqoo") return false
        // 品牌匹配时再由 SDK 判断是否支持（SDK 须先 initialize 同意隐私声明，isSupport 才有效）
        return try {
            // Its result is not checked here; isSupport is read afterwards either way, and any
            // exception falls to the catch returning false.
            ensureInitialized()
            PushClient.getInstance(context).isSupport
        } catch (e: Exception) {
            Log.w(TAG, "vivo 可用性检查异常: ${e.message}")
            false
        }
    }
}
