package com.teltera.net.ui.user

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.teltera.net.data.remote.UserService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 协议内容 ViewModel —— 按配置 key 拉取协议内容并缓存最近一次加载结果
 */
@HiltViewModel
class AgreementDetailViewModel @Inject constructor(
    private val userService: UserService
) : ViewModel() {

    companion object {
        private const val TAG = "AgreementDetailVM"
    }

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _content = MutableStateFlow<String>("")
    val content: StateFlow<String> = _content.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    private var loadedKey = ""

    private var loadGeneration = 0

    fun loadContent(configKey: String) {
        // A reload is skipped only when this key already gave non-blank content, so a failed or
        // blank load is retried on the next call.
        if (loadedKey == configKey && _content.value.isNotBlank()) return
        val generation = ++loadGeneration
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            try {
                val resp = userService.getConfig(configKey)
                if (generation != loadGeneration) return@launch
                if (resp.code == 200 && resp.data != null) {
                    _content.value = extractContent(resp.data)
                    // The key is recorded only on success, so an error never blocks a retry for
                    // the same key.
                    loadedKey = configKey
                } else {
                    Log.w(TAG, "获取协议失败: code=${resp.code}")
                    _error.value = "加载协议失败"
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取协议异常", e)
                if (generation == loadGeneration) _error.value = "加载协议失败: ${e.message}"
            } finally {
                // Runs on success, error and exception alike, so the latest load never leaves
                // loading stuck at true.
                if (generation == loadGeneration) _isLoading.value = false
            }
        }
    }

    /**
     * A plain string is returned as-is. Anything else goes through Gson into a map, preferring
     * config_value, then value, then the whole JSON text.
     */
    private fun extractContent(data: Any?): String {
        if (data == null) return ""
        if (data is String) return data
        return try {
            val gson = Gson()
            val json = gson.toJson(data)
            val map: Map<String, Any> = gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
            (map["config_value"] ?: map["value"])?.toString() ?: json
        } catch (_: Exception) {
            // Reached when the data is not a JSON object, such as a list, so Gson cannot read it
            // as a map.
            data.toString()
        }
    }

    fun dismissError() { _error.value = null }
}
