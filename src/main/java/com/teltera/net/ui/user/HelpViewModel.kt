/*
 * Loads the help page text from the config service under a fixed key and exposes loading, content
 * and error as state flows for the screen. Construction starts the first load, loadHelpContent can
 * be called again to retry, and extractContent turns the response data into text. A new load does
 * not reset the error flow; only dismissError sets it back to null.
 */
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
 * 帮助界面 ViewModel
 */
@HiltViewModel
class HelpViewModel @Inject constructor(
    private val userService: UserService
) : ViewModel() {
    companion object {
        private const val TAG = "HelpViewModel"
        private const val CONFIG_KEY = "help_page"
    }
    
    /**
     * Starts true so the screen shows loading before the request that init launches at once.
     */
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    private val _helpContent = MutableStateFlow("")
    val helpContent: StateFlow<String> = _helpContent.asStateFlow()
    
    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()
    
    init {
        loadHelpContent()
    }
    
    /**
     * 加载帮助内容
     * 从系统配置接口获取 help_page 配置
     */
    fun loadHelpContent() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val response = userService.getConfig(CONFIG_KEY)
                // Only a 200 code with non-null data counts as success; otherwise the previous
                // content stays and a generic error is set.
                if (response.code == 200 && response.data != null) {
                    // data 可能是字符串或对象，需要处理
                    val content = extractContent(response.data)
                    _helpContent.value = content
                } else {
                    Log.w(TAG, "获取帮助内容失败: code=${response.code}")
                    _error.value = "加载帮助内容失败"
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取帮助内容异常", e)
                _error.value = "加载帮助内容失败: ${e.message}"
            } finally {
                // Runs after success, failure, exception or cancellation, so loading always ends
                // false.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 从响应数据中提取内容
     * 支持字符串和对象格式
     */
    private fun extractContent(data: Any?): String {
        return when (data) {
            null -> ""
            is String -> data
            else -> try {
                // 尝试解析为 Map
                val gson = Gson()
                val jsonStr = gson.toJson(data)
                // Round-trips data through JSON into a string-keyed map: {config_value:
                // "<p>Hi</p>"} yields "<p>Hi</p>", and a map without config_value or value yields
                // the whole JSON text.
                val map: Map<String, Any> = gson.fromJson(jsonStr, object : TypeToken<Map<String, Any>>() {}.type)
                // 尝试获取 config_value 字段，其次是 value 字段
                map["config_value"]?.toString() ?: map["value"]?.toString() ?: jsonStr
            } catch (e: Exception) {
                // Data that is not a JSON object, such as a number or list, fails to parse and
                // falls back to its toString.
                data.toString()
            }
        }
    }
    
    /**
     * 清除错误信息
     */
    fun dismissError() {
        _error.value = null
    }
}
