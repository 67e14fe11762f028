/*
 * Holds the server-side push switches and the device-local system notification switch for the
 * settings screens. Server settings load once at creation and change one key at a time with an
 * optimistic write. The flag flips locally at once, the server's reply replaces it on success, and
 * the old value is put back on failure. Errors go into a one-shot message flow that the UI clears
 * after showing. The system switch is written to SystemNotificationPrefs and NotificationHelper
 * directly, with no server call.
 */
package com.teltera.net.ui.user

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.NotificationSettings
import com.teltera.net.data.remote.NotificationSettingsService
import com.teltera.net.util.NotificationHelper
import com.teltera.net.util.SystemNotificationPrefs
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 消息通知设置 ViewModel：服务端的推送开关（speed_match / finance / feedback）
 * 与本机的系统消息通知开关（SystemNotificationPrefs + 系统通知渠道）
 */
@HiltViewModel
class NotificationSettingsViewModel @Inject constructor(
    private val notificationSettingsService: NotificationSettingsService,
    @ApplicationContext private val appContext: Context
) : ViewModel() {

    companion object {
        private const val TAG = "NotificationSettingsVM"
    }

    /**
     * Holds the default NotificationSettings instance until loadSettings replaces it, so the
     * screen briefly shows those defaults.
     */
    private val _settings = MutableStateFlow(NotificationSettings())
    val settings: StateFlow<NotificationSettings> = _settings.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    /**
     * True only while loadSettings runs. updateSetting never sets it.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _message = MutableStateFlow<String?>(null)
    val message: StateFlow<String?> = _message.asStateFlow()

    /**
     * Read from prefs once, when the view model is created. After that, only
     * setSystemNotificationEnabled changes this flow.
     */
    private val _systemNotificationEnabled = MutableStateFlow(SystemNotificationPrefs.isEnabled(appContext))
    val systemNotificationEnabled: StateFlow<Boolean> = _systemNotificationEnabled.asStateFlow()

    init {
        // Runs at creation, so the first screen to subscribe gets server settings without calling
        // anything itself.
        loadSettings()
    }

    fun loadSettings() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = notificationSettingsService.getNotificationSettings()
                // Success needs both code 200 and a non-null body. Anything else keeps the current
                // settings and posts the server's message, or the fallback text.
                if (response.code == 200 && response.data != null) {
                    _settings.value = response.data
                } else {
                    _message.value = response.message ?: "获取通知设置失败"
                }
            } catch (e: Exception) {
                // Network or parsing failures are logged and shown with a fixed message. The
                // finally block clears the loading flag on every path.
                Log.e(TAG, "获取通知设置异常", e)
                _message.value = "获取通知设置失败"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 修改一项推送开关（key 为 speed_match / finance / feedback）；失败时恢复原值
     */
    fun updateSetting(key: String, enabled: Boolean) {
        // Captured before the optimistic write, so that a failure can put the old flag back.
        val previous = _settings.value
        val previousValue = previous.valueOf(key)
        // The UI flips before the request is sent. For example, switching finance off from true
        // shows off at once, and a rejected request sets it back to true.
        _settings.value = previous.with(key, enabled)
        viewModelScope.launch {
            try {
                // Only the changed key is sent, as a one-entry map.
                val response = notificationSettingsService.updateNotificationSettings(mapOf(key to enabled))
                if (response.code == 200) {
                    // On 200, the server's full settings replace local state when present. A 200
                    // with no data keeps the optimistic value.
                    response.data?.let { _settings.value = it }
                } else {
                    // Only this key is restored, on the current value rather than the whole
                    // earlier object, so other switches changed in the meantime keep their newer
                    // values. When the earlier flag was null, nothing is restored and the
                    // optimistic value stays.
                    previousValue?.let { _settings.value = _settings.value.with(key, it) }
                    _message.value = response.message ?: "设置失败"
                }
            } catch (e: Exception) {
                Log.e(TAG, "修改通知设置异常", e)
                previousValue?.let { _settings.value = _settings.value.with(key, it) }
                _message.value = "设置失败"
            }
        }
    }

    /**
     * 系统消息通知开关：先写入开关，再删除重建系统通知渠道
     */
    fun setSystemNotificationEnabled(enabled: Boolean) {
        // Prefs are written first, then the channel is rebuilt, and the flow changes last.
        // Observers therefore see the new value only after both calls have returned on the calling
        // thread.
        SystemNotificationPrefs.setEnabled(appContext, enabled)
        NotificationHelper.setSystemChannelEnabled(appContext, enabled)
        _systemNotificationEnabled.value = enabled
    }

    fun clearMessage() {
        _message.value = null
    }

    /**
     * An unknown key returns the object unchanged, so such an update changes nothing locally.
     */
    private fun NotificationSettings.with(key: String, enabled: Boolean) = when (key) {
        "speed_match" -> copy(speedMatch = enabled)
        "finance" -> copy(finance = enabled)
        "feedback" -> copy(feedback = enabled)
        else -> this
    }

    /**
     * Returns null both for an unknown key and for an unset flag. In either case a failed update
     * has nothing to restore.
     */
    private fun NotificationSettings.valueOf(key: String): Boolean? = when (key) {
        "speed_match" -> speedMatch
        "finance" -> finance
        "feedback" -> feedback
        else -> null
    }
}
