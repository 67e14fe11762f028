package com.teltera.net.util

import android.content.Context
import android.provider.Settings
import android.util.Log
import com.huawei.agconnect.AGConnectInstance
import com.huawei.hms.aaid.HmsInstanceId
import com.huawei.hms.api.HuaweiApiAvailability
import com.teltera.net.data.model.PushTokenRequest
import com.teltera.net.data.remote.PushService
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 华为 HMS Push SDK 集成辅助类
 *
 * 功能：
 * 1. 检测设备是否可用 HMS Core（HuaweiApiAvailability）
 * 2. 获取推送 Token 并通过 PushService 上报到服务器
 * 3. 提供 reportToken 供 Token 刷新时调用
 *
 * 使用前置条件：
 * - 应用包名必须与 AppGallery Connect 中注册的一致
 * - 应用签名 SHA256 必须已在 AGC 中登记
 * - agconnect-services.json 已放入 app/ 目录
 *
 * 服务器对接：
 * - HMS Token 获取方式：HmsInstanceId.getToken()
 * - 请求字段：platform="huawei" + token + device_id
 *
 * 要点：
 *   1. HMS 可用性检查：设备无 HMS Core 时跳过
 *   2. Token 变化检测：避免重复上报同一 Token（SharedPreferences 缓存最后上报时间）
 *   3. 上报失败仅记录日志，下次启动重试
 *   4. 静默失败：HMS 任何异常都不影响 App 主链路
 */
@Singleton
class HmsPushHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val pushService: PushService
) {

    companion object {
        private const val TAG = "HmsPushHelper"
        private const val TOKEN_SCOPE = "HCM"
        private const val PLATFORM = "huawei"
        private const val PREFS_NAME = "hms_push_prefs"
        private const val KEY_LAST_REPORTED = "last_reported_token"
        private const val KEY_LAST_REPORT_TIME = "last_report_time"

        // 同一 Token 上报最小间隔（避免服务端短时间重复处理）
        private const val MIN_REPORT_INTERVAL_MS = 30_000L

        /**
         * 清除 HMS Token 上报缓存
         */
        @JvmStatic
        fun clearReportedCache(context: Context) {
            // After this clear, the next reportToken always sends, even for the same token within
            // 30 s.
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .remove(KEY_LAST_REPORTED)
                .remove(KEY_LAST_REPORT_TIME)
                .apply()
        }
    }

    /**
     * 检查 HMS Core 是否可用
     *
     * 使用 HuaweiApiAvailability 检测，避免在无 HMS 的设备上调用 HMS API。
     *
     * @return true 表示 HMS Core 已安装且服务可用
     */
    fun isHuaweiAvailable(): Boolean {
        // Any status other than 0, and any exception, both count as unavailable. syncPushToken
        // then does nothing.
        return try {
            val status = HuaweiApiAvailability.getInstance()
                .isHuaweiMobileServicesAvailable(context)
            // 0 表示服务可用
            status == 0
        } catch (e: Exception) {
            Log.w(TAG, "HMS 可用性检查异常: ${e.message}")
            false
        }
    }

    /**
     * 获取 HMS Push Token 并上报到服务器（协程版本）
     *
     *   1. 先检查 HMS 可用性
     *   2. Token 变化检测（同一 Token 30s 内不重复上报）
     *   3. 网络异常不阻塞（上报失败记录日志，下次启动重试）
     */
    suspend fun syncPushToken() {
        if (!isHuaweiAvailable()) {
            Log.d(TAG, "设备无 HMS Core，跳过推送 Token 上报")
            return
        }

        val appId = getAppId() ?: run {
            Log.w(TAG, "AGC 配置缺少 client/app_id，跳过")
            return
        }

        // getToken blocks on IPC and network, so it runs on the IO dispatcher. Failures become
        // null and are not rethrown.
        val token = withContext(Dispatchers.IO) {
            try {
                val hmsInstance = HmsInstanceId.getInstance(context)
                hmsInstance.getToken(appId, TOKEN_SCOPE)
            } catch (e: Exception) {
                Log.w(TAG, "获取 HMS Push Token 失败（检查 AGC SHA256 指纹登记）: ${e.message}")
                null
            }
        }

        // An empty token is not reported here. A later token is expected through the onNewToken
        // path, which also calls reportToken.
        if (token.isNullOrEmpty()) {
            Log.d(TAG, "HMS Push Token 为空，等待 onNewToken 回调")
            return
        }

        reportToken(token)
    }

    /**
     * 上报 Token 到服务器
     *
     *   - SharedPreferences 缓存最后上报的 Token + 时间戳
     *   - 同一 Token 30s 内不重复上报
     *   - 上报失败仅记录日志，不抛出
     *
     * @param token HMS Push Token
     */
    suspend fun reportToken(token: String) {
        if (token.isEmpty()) return

        try {
            val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            val now = System.currentTimeMillis()

            // Token 变化检测 + 去抖（30s 内同一 Token 不重复上报）
            val lastToken = prefs.getString(KEY_LAST_REPORTED, null)
            val lastTime = prefs.getLong(KEY_LAST_REPORT_TIME, 0L)
            // Only the same token within 30 s is skipped. For example, with a report at t=0, a
            // call at 20 s is skipped and a call at 31 s sends again. A different token is always
            // sent.
            if (lastToken == token && (now - lastTime) < MIN_REPORT_INTERVAL_MS) {
                Log.d(TAG, "推送 Token 未变化且 30s 内已上报，跳过")
                return
            }

            // 获取设备标识，取不到时为 null
            val androidId = try {
                // The id may be null, and the request is still sent with it.
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            } catch (e: Exception) {
                null
            }

            val request = PushTokenRequest(PLATFORM, token, androidId)
            // The prefs are written only after this call returns without throwing. A failed report
            // leaves the previous state in place, so the next call retries.
            pushService.reportPushToken(request)

            Log.i(TAG, "HMS Push Token 上报成功")

            // 记录上报状态（用于下次去抖）
            prefs.edit()
                .putString(KEY_LAST_REPORTED, token)
                .putLong(KEY_LAST_REPORT_TIME, now)
                .apply()

        } catch (e: Exception) {
            // 不阻塞主链路：上报失败仅记录日志，下次启动重试
            Log.w(TAG, "HMS Push Token 上报失败（不影响主链路，下次启动重试）: ${e.message}")
        }
    }

    /**
     * 读取 AGC 配置中的 appId（client/app_id）
     * 位于 agconnect-services.json → client.app_id
     */
    fun getAppId(): String? {
        return try {
            val options = AGConnectInstance.getInstance().options
            // The "client/app_id" path reads the client.app_id field. A missing key or an
            // exception returns null, and syncPushToken stops.
            options.getString("client/app_id")
        } catch (e: Exception) {
            Log.w(TAG, "读取 AGC appId 失败: ${e.message}")
            null
        }
    }
}
