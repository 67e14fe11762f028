package com.teltera.net

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.Surface
import androidx.compose.runtime.MutableState
import androidx.core.content.ContextCompat
import com.teltera.net.ui.theme.TelteRaNetTheme
import com.teltera.net.util.PushClickRouter
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    // 通知权限请求
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted ->
        if (isGranted) {
            // The result is only logged; denial changes nothing else here.
            Log.d("MainActivity", "通知权限已授予")
        } else {
            Log.w("MainActivity", "通知权限被拒绝")
        }
    }
    
    /**
     * 待处理的聊天用户ID（用于推送点击跳转）
     * 使用全局状态管理
     */
    private val pendingChatUserId: MutableState<Long?> get() = PushClickRouter.pendingChatUserId

    /**
     * 待处理的“消息”跳转（用于 type=system 推送）
     */
    private val pendingSystemMessage: MutableState<Boolean> get() = PushClickRouter.pendingSystemMessage
    
    /**
     * Push extras are read before setContent, so the first composition already sees them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // 请求通知权限（Android 13+）
        requestNotificationPermission()
        
        // 处理Intent中的推送数据（首次启动时）
        extractChatUserId(intent)?.let { userId ->
            pendingChatUserId.value = userId
        }
        // system push：type=system
        if (extractSystemMessageFlag(intent)) {
            // This flag is only ever set to true, so a later non-system intent leaves an earlier
            // pending flag in place.
            pendingSystemMessage.value = true
        }
        
        // Passing MutableState lets later onNewIntent updates reach the UI without calling
        // setContent again.
        setContent {
            TelteRaNetTheme  {
                Surface {
                    TelteRaNavHost(
                        pendingChatUserId = pendingChatUserId,
                        pendingSystemMessage = pendingSystemMessage
                    )
                }
            }
        }
    }
    
    /**
     * 应用在后台时，点击推送通知会调用此方法
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        
        // 处理新的Intent（应用在后台时点击推送）
        extractChatUserId(intent)?.let { userId ->
            pendingChatUserId.value = userId
        }
        if (extractSystemMessageFlag(intent)) {
            pendingSystemMessage.value = true
        }
    }

    /**
     * 判断是否为 system 消息推送
     */
    private fun extractSystemMessageFlag(intent: Intent?): Boolean {
        if (intent == null) return false
        // Exact, case-sensitive match; a missing extra gives false.
        return intent.getStringExtra("type") == "system"
    }
    
    /**
     * 从Intent中提取聊天用户ID
     * 支持两个键（值可为 Long 或 String）：
     * 1. chatPartnerId
     * 2. open_chat
     */
    private fun extractChatUserId(intent: Intent?): Long? {
        if (intent == null) return null

        // Debug：通知点击/跳转问题优先看这里
        Log.d("MainActivity", "通知点击 Intent extras=${intent.extras}")

        // 优先检查 chatPartnerId
        readLongExtra(intent, "chatPartnerId")?.let { raw ->
            if (raw >= 0) return raw
        }
        
        // 兼容 open_chat
        readLongExtra(intent, "open_chat")?.let { raw ->
            if (raw >= 0) return raw
        }
        
        // Returning null leaves any earlier pending chat ID untouched.
        return null
    }
    
    /**
     * 读 Long extra：兼容把 Long 当成 String 传递的场景
     */
    private fun readLongExtra(intent: Intent, key: String): Long? {
        // Without this check, a missing key would fall through to the String parse for nothing.
        if (!intent.hasExtra(key)) return null
        // getLongExtra returns the default when the extra is not a Long, for example a String. A
        // real Long.MIN_VALUE is therefore treated as absent.
        val asLong = intent.getLongExtra(key, Long.MIN_VALUE)
        if (asLong != Long.MIN_VALUE) return asLong
        // Surrounding spaces are allowed. For example, " 42 " gives 42, and "abc" gives null.
        val asString = intent.getStringExtra(key)?.trim()?.toLongOrNull()
        return asString
    }
    
    /**
     * 请求通知权限（Android 13+）
     */
    private fun requestNotificationPermission() {
        // Below API 33 no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ 需要运行时请求通知权限
            when {
                ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED -> {
                    // 权限已授予
                    Log.d("MainActivity", "通知权限已授予")
                }
                // Both branches launch the request directly; no rationale is shown first.
                shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> {
                    // 这里直接请求权限
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
                else -> {
                    // 直接请求权限
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                }
            }
        }
    }
}
