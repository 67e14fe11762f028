/*
 * Pushes the app's launcher-icon badge count through several launcher channels in a fixed order: a
 * settings provider call, three ACTION_HUAWEI_* broadcasts, the abe provider via setVivoAbeBadge,
 * and finally two VIVO_* broadcasts. The injected singleton only forwards to the companion's
 * setBadge with its application context, so both entry points share one route and no state is kept
 * between calls. setBadge resolves the launcher component once and reuses its package and class
 * name in every channel. Exceptions are caught and logged rather than rethrown.
 */
package com.teltera.net.util

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.teltera.net.MainActivity
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 桌面图标角标/数字徽章 Helper
 *
 * 用于更新桌面图标上的未读消息数量。
 *
 * 不同厂商的桌面启动器有不同实现方式，本工具依次尝试以下通道：
 * - 华为 / 荣耀：
 *   1) `ContentResolver.call(content://com.huawei.android.launcher.settings/badge/, "change_badge", ...)`
 *   2) `Intent(ACTION_HUAWEI_LAUNCHER_BADGE)` Extra：package, class, badge_num
 *   3) `Intent(ACTION_HUAWEI_BADGE)` Extra：badge_count, badge_class, badge_package_name
 *   4) `Intent(ACTION_HUAWEI_LEGACY_BADGE)` Extra：badge_count, badge_count_class, badge_package_name
 * - vivo：
 *   1) abe provider `change_badge`；返回 1019 且数量为 0 时改用 `reduce_badge`
 *   2) `Intent(ACTION_VIVO_BADGE_NEW)` 新版广播：packageName/className/notificationNum
 *   3) `Intent(ACTION_VIVO_BADGE_LEGACY)` 旧版广播：extra_pkg_name/extra_class_name/extra_num
 *
 * 使用：
 * ```
 * @Inject lateinit var badgeHelper: BadgeHelper
 * badgeHelper.setBadgeCount(3)
 * badgeHelper.clearBadge()
 * ```
 */
@Singleton
class BadgeHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {

    /**
     * 设置桌面图标角标数量
     *
     * @param count >0 设置数字；=0 清除角标
     */
    fun setBadgeCount(count: Int) {
        // Passes the application context, so the companion routine never holds an Activity; a
        // negative count is turned into 0 there.
        setBadge(context, count)
    }

    /** 清除角标（等价 setBadgeCount(0)） */
    fun clearBadge() {
        // Zero makes every channel send a clear, and on the abe provider it can trigger the
        // reduce_badge fallback when 1019 comes back.
        setBadgeCount(0)
    }

    /** 按未读总数（系统消息 + 聊天未读）刷新角标 */
    fun updateBadge(total: Int) {
        // The total is passed through unchanged; adding up the unread sources is left to the
        // caller.
        setBadgeCount(total)
    }

    companion object {
        private const val TAG = "BadgeHelper"

        // 华为 / 荣耀 launcher 通道动作
        // 1) 新版统一 Action
        private const val ACTION_HUAWEI_LAUNCHER_BADGE =
            "com.huawei.android.launcher.action.CHANGE_APPLICATION_BADGE"
        // 2) 标准广播 + 携带组件信息
        private const val ACTION_HUAWEI_BADGE = "huawei.intent.action.BADGE_COUNT_UPDATE"
        // 3) 带 NUM 后缀的旧版 Action
        private const val ACTION_HUAWEI_LEGACY_BADGE =
            "com.huawei.android.launcher.action.CHANGE_APPLICATION_BADGE_NUM"
        // 华为 / 荣耀 launcher 角标 ContentProvider
        private const val HUAWEI_BADGE_PROVIDER_URI =
            "content://com.huawei.android.launcher.settings/badge/"

        // vivo 双广播通道（新版广播 + 老版广播）：
        // 1) 新版桌面广播
        private const val ACTION_VIVO_BADGE_NEW =
            "launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM"
        // 2) 老版桌面广播
        private const val ACTION_VIVO_BADGE_LEGACY =
            "com.bbk.launcher2.action_notification_num_changed"
        // vivo Origin OS 角标 ContentProvider
        private const val VIVO_ABE_BADGE_AUTHORITY =
            "com.vivo.abe.provider.launcher.notification.num"
        // reduce_badge 清零时的核减数量
        private const val VIVO_REDUCE_ALL = 9999

        // vivo abe provider 返回码常量
        private const val ABE_OK = 0
        /**
         * setBadge answers this refusal with a reduce_badge call, but only when it is clearing to
         * zero.
         */
        private const val ABE_DENY_CLEAR = 1019
        /**
         * 1020, 2004 and 2005 are only logged; no channel is retried for them.
         */
        private const val ABE_DENY_SET = 1020
        private const val ABE_TOTAL_SWITCH_OFF = 2004

        private const val ABE_APP_SWITCH_OFF = 2005

        /** 让广播也能送达后台接收者的 Intent 标志 */
        private const val FLAG_RECEIVER_INCLUDE_BACKGROUND = 0x01000000

        /**
         * 发送桌面角标更新到所有通道（华为 + vivo）
         *
         * @param context 上下文（建议传 ApplicationContext）
         * @param count 角标数量；<=0 表示清除
         */
        fun setBadge(context: Context, count: Int) {
            // <0 一律转 0
            val safeCount = count.coerceAtLeast(0)

            // 通过 PackageManager 获取启动页 Activity，失败时回退到 MainActivity
            val pkg = context.packageName
            // getLaunchIntentForPackage returns null when the package declares no launcher
            // activity, and the component can also be null; both cases, and any exception, fall
            // back to MainActivity in this package.
            val component: ComponentName = try {
                context.packageManager.getLaunchIntentForPackage(pkg)?.component
                    ?: ComponentName(pkg, MainActivity::class.java.name)
            } catch (e: Exception) {
                Log.w(TAG, "解析 launcher 组件失败，使用写死 fallback: ${e.message}")
                ComponentName(pkg, MainActivity::class.java.name)
            }

            // === 0. 华为 / 荣耀 ContentProvider 角标通道 ===
            // Bundle 含 package/class/badgenumber 三个字段。
            try {
                // setVivoAbeBadge reuses the same three keys for the abe provider, except that
                // add_badge omits badgenumber.
                val extras = Bundle().apply {
                    putString("package", component.packageName)
                    putString("class", component.className)
                    putInt("badgenumber", safeCount)
                }
                // The returned Bundle is ignored; a missing provider throws and is caught below,
                // so the later channels still run.
                context.contentResolver.call(
                    Uri.parse(HUAWEI_BADGE_PROVIDER_URI),
                    "change_badge",
                    null,
                    extras
                )
            } catch (e: Exception) {
                // 部分机型无此 provider，失败不影响其他通道
                Log.w(TAG, "华为 ContentProvider 角标调用失败(可忽略): ${e.message}")
            }

            // One try wraps channels 1 to 6, so an exception from any of the first three
            // broadcasts or from the abe result handling skips every channel after it. Channels 5
            // and 6 have their own inner catches, so one of them failing cannot stop the other.
            try {
                // === 1. 华为新版统一 Action ===
                val launcherIntent = Intent(ACTION_HUAWEI_LAUNCHER_BADGE).apply {
                    putExtra("package", component.packageName)
                    putExtra("class", component.className)
                    putExtra("badge_num", safeCount)
                }
                context.sendBroadcast(launcherIntent)

                // === 2. 华为标准广播 + 携带组件信息 ===
                val badgeIntent = Intent(ACTION_HUAWEI_BADGE).apply {
                    putExtra("badge_count", safeCount)
                    // Added only above 99. For example, count 150 sends badge_count=150 with
                    // badge_count_plus="+", while 99 or less sends no plus key.
                    if (safeCount > 99) putExtra("badge_count_plus", "+")
                    // Channels 2 and 3 put the whole ComponentName as a Parcelable extra, whereas
                    // channel 1 sends the class name as a String.
                    putExtra("badge_class", component)
                    putExtra("badge_package_name", component.packageName)
                }
                context.sendBroadcast(badgeIntent)

                // === 3. 华为带 NUM 后缀的旧版 Action ===
                val legacyIntent = Intent(ACTION_HUAWEI_LEGACY_BADGE).apply {
                    putExtra("badge_count", safeCount)
                    putExtra("badge_count_class", component)
                    putExtra("badge_package_name", component.packageName)
                }
                context.sendBroadcast(legacyIntent)

                // === 4. vivo Origin OS abe provider 角标 ===
                val abeResult = setVivoAbeBadge(
                    context, component.packageName, component.className, safeCount, "change_badge"
                )
                // null means the provider was absent or threw; it is handled like success, and
                // nothing further is tried on the abe provider.
                when (abeResult) {
                    null, ABE_OK -> Unit
                    // For count 0, a second call with reduce_badge and VIVO_REDUCE_ALL tries to
                    // subtract the whole badge, and its result is not checked. For a positive
                    // count, a 1019 reply is left as is.
                    ABE_DENY_CLEAR -> {
                        // 不允许直接清零时改用 reduce_badge 核减全部
                        if (safeCount == 0) {
                            setVivoAbeBadge(
                                context, component.packageName, component.className,
                                VIVO_REDUCE_ALL, "reduce_badge"
                            )
                        }
                    }
                    ABE_DENY_SET ->
                        Log.w(TAG, "vivo 角标未生效：该 ROM 不允许直接设置数量(1020)")
                    ABE_TOTAL_SWITCH_OFF ->
                        Log.w(TAG, "vivo 角标未生效：系统总开关未开(2004)，需用户去设置开启")
                    ABE_APP_SWITCH_OFF ->
                        Log.w(TAG, "vivo 角标未生效：本应用角标开关未开(2005)，需用户去设置开启")
                    else ->
                        Log.w(TAG, "vivo Origin OS 角标 result=$abeResult（见官方返回码表）")
                }

                // === 5. vivo 新版桌面广播 ===
                try {
                    val intent = Intent(ACTION_VIVO_BADGE_NEW).apply {
                        putExtra("packageName", component.packageName)
                        putExtra("className", component.className)
                        putExtra("notificationNum", safeCount)
                        // Both VIVO_* broadcasts carry this flag so that receivers not currently
                        // running can still receive them.
                        addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND)
                    }
                    context.sendBroadcast(intent)
                } catch (e: Exception) {
                    Log.w(TAG, "vivo 新版桌面角标广播失败(可忽略): ${e.message}")
                }

                // === 6. vivo 老版桌面广播 ===
                try {
                    val intent = Intent(ACTION_VIVO_BADGE_LEGACY).apply {
                        putExtra("extra_pkg_name", component.packageName)
                        putExtra("extra_class_name", component.className)
                        putExtra("extra_num", safeCount)
                        addFlags(FLAG_RECEIVER_INCLUDE_BACKGROUND)
                    }
                    context.sendBroadcast(intent)
                } catch (e: Exception) {
                    Log.w(TAG, "vivo 老版桌面角标广播失败(可忽略): ${e.message}")
                }

                // Reached only when nothing in the outer try threw; abe is logged as null when the
                // provider was skipped or failed.
                Log.d(
                    TAG,
                    "已发送桌面角标更新(7通道: 华为4+vivo3): count=$safeCount, " +
                        "abe=$abeResult, " +
                        "component=${component.flattenToString()}"
                )
            } catch (e: Exception) {
                // Catches failures from channels 1 to 4 and the abe result handling; channels 5
                // and 6 log their own.
                Log.w(TAG, "发送华为桌面角标广播失败: ${e.message}")
            }
        }

        /**
         * 调用 vivo Origin OS abe provider 设置/变更角标
         *
         * 调用签名（ContentProviderClient.call）：
         *   - URI：content://com.vivo.abe.provider.launcher.notification.num
         *   - method：`change_badge` / `add_badge` / `reduce_badge`
         *   - extras：{ "package": pkg, "class": cls, "badgenumber": count }（add_badge 例外无 badgenumber）
         *
         * 返回码：
         *   - 0      = 设置成功
         *   - 1019   = 拒绝清除
         *   - 1020   = 该 ROM 不允许直接设置数量
         *   - 2004   = 系统角标总开关未开启
         *   - 2005   = 本应用角标开关未开启
         *
         * @return 调用成功返回 abe 的 result；provider 不存在/抛异常返回 null
         */
        private fun setVivoAbeBadge(
            context: Context,
            pkg: String,
            cls: String,
            count: Int,
            method: String
        ): Int? {
            // Returns the provider's result code, ABE_OK when the reply carries no result key, and
            // null when the provider cannot be reached or the call throws.
            return try {
                val uri = Uri.parse("content://$VIVO_ABE_BADGE_AUTHORITY")
                // With an unstable client, a crash in the provider's process surfaces here as an
                // exception, which is caught below, instead of taking this process down.
                val client = context.contentResolver.acquireUnstableContentProviderClient(uri)
                    ?: return null // provider 不可用，静默跳过
                try {
                    val extras = Bundle().apply {
                        putString("package", pkg)
                        putString("class", cls)
                        // add_badge 例外：不带 badgenumber
                        if (method != "add_badge") putInt("badgenumber", count)
                    }
                    // The method name selects the action and arg is unused. For example, the
                    // clearing fallback sends reduce_badge with badgenumber 9999.
                    val result = client.call(method, null, extras)
                    // result 为空 / 不含 "result" 字段都视作成功（=0）
                    result?.takeIf { it.containsKey("result") }?.getInt("result") ?: ABE_OK
                } finally {
                    // Closing in finally releases the client whether call returns normally or
                    // throws.
                    client.close()
                }
            } catch (e: Exception) {
                // 异常降级：视为 provider 不可用，不抛出
                Log.d(TAG, "vivo Origin OS 角标($method) 不可用(可忽略): ${e.message}")
                // This catch also covers a throwing close, so callers only ever get a code or
                // null.
                null
            }
        }
    }
}
