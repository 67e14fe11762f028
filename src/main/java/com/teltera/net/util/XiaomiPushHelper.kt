/*
 * Registers the device with Xiaomi push when the device comes from a Xiaomi-family maker and the
 * SDK agrees, then sends the resulting regId to the backend. syncPushToken checks availability,
 * starts registration, reads any regId the SDK already holds and passes it to reportToken. If the
 * regId is empty, the call stops and a later reportToken call must supply it. reportToken and
 * clearReportedCache share one private preferences file that holds the last reported regId and its
 * time, which suppresses resending the same regId within 30 seconds.
 */
package com.teltera.net.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.util.Log
import com.teltera.net.data.model.PushTokenRequest
import com.teltera.net.data.remote.PushService
import com.xiaomi.mipush.sdk.MiPushClient
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 小米推送辅助工具：注册小米推送并将 regId 上报至后端。
 */
@Singleton
class XiaomiPushHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pushService: PushService
) {

    /**
     * 判断当前设备是否为小米/红米系列手机
     */
    fun isXiaomiAvailable(): Boolean {
        // Null fields become empty strings, and lowercasing makes the match ignore case, so
        // "Xiaomi" matches "xiaomi".
        val manufacturer = (Build.MANUFACTURER ?: "").lowercase()
        val brand = (Build.BRAND ?: "").lowercase()
        val isXiaomi = manufacturer == "xiaomi" || manufacturer == "redmi" ||
                manufacturer == "poco" || manufacturer == "blackshark" ||
                brand == "xiaomi" || brand == "redmi"
        // Only a matching maker reaches the SDK check, and any exception from that check counts as
        // unavailable.
        if (!isXiaomi) return false

        return try {
            MiPushClient.shouldUseMIUIPush(context)
        } catch (e: Exception) {
            Log.w(TAG, "小米可用性检查异常: ${e.message}")
            false
        }
    }

    /**
     * 执行小米推送注册并尝试获取 regId。
     *
     * 流程：
     * 1. 若获取到了 regId，则通过 reportToken 上报
     * 2. 如果 regId 为空，等待 SDK 的 onReceiveRegisterResult 回调
     */
    suspend fun syncPushToken() {
        if (!isXiaomiAvailable()) {
            Log.d(TAG, "非小米设备，跳过推送 regId 上报")
            return
        }

        // 触发小米推送注册
        withContext(Dispatchers.Main) {
            try {
                MiPushClient.registerPush(context, APP_ID, APP_KEY)
                Log.i(TAG, "小米 Push registerPush 已发起")
            } catch (e: Exception) {
                Log.w(TAG, "小米 Push registerPush 失败: ${e.message}")
            }
        }

        // 获取 regId
        val regId = try {
            MiPushClient.getRegId(context)
        } catch (e: Exception) {
            Log.w(TAG, "小米 getRegId 异常: ${e.message}")
            null
        }

        if (regId.isNullOrEmpty()) {
            Log.d(TAG, "小米 regId 为空，等待 onReceiveRegisterResult 回调")
            return
        }

        reportToken(regId)
    }

    /**
     * 上报 regId；对同一 regId 在 30s 内重复调用作节流。
     */
    suspend fun reportToken(regId: String) {
        if (regId.isEmpty()) return
        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()
            val lastReported = prefs.getString(KEY_LAST_REPORTED, null)
            val lastReportTime = prefs.getLong(KEY_LAST_REPORT_TIME, 0L)
            // Suppose the same regId was reported at 10,000 ms. A call at 35,000 ms gives 25,000 <
            // 30,000, so it is skipped, while a call at 41,000 ms is sent. A different regId is
            // always sent.
            if (lastReported == regId && (now - lastReportTime) < MIN_REPORT_INTERVAL_MS) {
                Log.d(TAG, "regId 未变化且 30s 内已上报，跳过")
                return
            }

            // If ANDROID_ID cannot be read, the request carries a null device id.
            val deviceId = try {
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (_: Exception) { null }

            pushService.reportPushToken(PushTokenRequest(PLATFORM, regId, deviceId))

            Log.i(TAG, "小米 regId 上报成功")
            // The cache is written only after reportPushToken returns without throwing, so a
            // failed report leaves the old entry and the next call tries again.
            prefs.edit()
                .putString(KEY_LAST_REPORTED, regId)
                .putLong(KEY_LAST_REPORT_TIME, now)
                .apply()
        } catch (e: Exception) {
            // Every error, including from the network call, is caught here, so callers never see
            // an exception.
            Log.w(TAG, "小米 regId 上报失败（不影响主链路，下次启动重试）: ${e.message}")
        }
    }

    companion object {
        private const val TAG = "XiaomiPushHelper"
        private const val APP_ID = "YOUR_XIAOMI_APP_ID"
        private const val APP_KEY = "YOUR_XIAOMI_APP_KEY"
        private const val PREFS_NAME = "xiaomi_push_prefs"
        private const val KEY_LAST_REPORTED = "last_reported_reg_id"
        private const val KEY_LAST_REPORT_TIME = "last_report_time"
        private const val MIN_REPORT_INTERVAL_MS = 30_000L
        private const val PLATFORM = "xiaomi"

        /** 清除上报缓存，使 regId 可以重新上报。 */
        @JvmStatic
        fun clearReportedCache(context: Context) {
            // Removing both keys makes the next reportToken send even an unchanged regId.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .remove(KEY_LAST_REPORTED)
                .remove(KEY_LAST_REPORT_TIME)
                .apply()
        }
    }
}
