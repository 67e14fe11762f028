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
 * 隐私页的协议内容 ViewModel —— 按配置 key（agreement_privacy / agreement_user）拉取协议正文
 */
@HiltViewModel
class PrivacyAgreementViewModel @Inject constructor(
    private val userService: UserService
) : ViewModel() {

    companion object {
        private const val TAG = "PrivacyAgreementVM"
    }

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _content = MutableStateFlow("")
    val content: StateFlow<String> = _content.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    fun loadAgreement(configKey: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            _content.value = ""
            try {
                val resp = userService.getConfig(configKey)
                if (resp.code == 200 && resp.data != null) {
                    _content.value = extractContent(resp.data)
                } else {
                    Log.w(TAG, "获取协议失败: code=${resp.code}")
                    _error.value = "加载协议失败"
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取协议异常", e)
                _error.value = "加载协议失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * data 可能是字符串，或含 config_value / value 的对象
     */
    private fun extractContent(data: Any): String {
        if (data is String) return data
        return try {
            val gson = Gson()
            val json = gson.toJson(data)
            val map: Map<String, Any> = gson.fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
            (map["config_value"] ?: map["value"])?.toString() ?: json
        } catch (_: Exception) {
            data.toString()
        }
    }
}
