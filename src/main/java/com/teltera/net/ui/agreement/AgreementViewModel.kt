package com.teltera.net.ui.agreement

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.UserService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * 协议 ViewModel
 * 管理协议加载和同意状态
 */
@HiltViewModel
class AgreementViewModel @Inject constructor(
    private val userService: UserService,
    private val dataStoreManager: DataStoreManager
) : ViewModel() {

    companion object {
        private const val TAG = "AgreementViewModel"
    }

    // 加载状态与协议内容
    private val _isLoading = MutableStateFlow(true)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _userAgreement = MutableStateFlow("")
    val userAgreement: StateFlow<String> = _userAgreement.asStateFlow()

    private val _privacyPolicy = MutableStateFlow("")
    val privacyPolicy: StateFlow<String> = _privacyPolicy.asStateFlow()

    private val _error = MutableStateFlow<String?>(null)
    val error: StateFlow<String?> = _error.asStateFlow()

    val isAgreementAccepted: StateFlow<Boolean> = dataStoreManager
        .isAgreementAccepted
        .stateIn(viewModelScope, SharingStarted.Lazily, false)

    /**
     * 从配置 API 加载协议内容
     * 并行请求用户协议和隐私协议
     */
    fun loadAgreements() {
        if (!_isLoading.value) return // 已加载过，跳过

        viewModelScope.launch {
            try {
                // 并行请求用户协议和隐私协议
                val userAgreementDeferred = async { loadAgreement("agreement_user") }
                val privacyPolicyDeferred = async { loadAgreement("agreement_privacy") }

                _userAgreement.value = userAgreementDeferred.await()
                _privacyPolicy.value = privacyPolicyDeferred.await()

                _isLoading.value = false

            } catch (e: Exception) {
                Log.e(TAG, "加载协议失败", e)
                _error.value = "加载协议内容失败: ${e.message}"
                _isLoading.value = false
            }
        }
    }

    /**
     * 加载单个协议内容
     */
    private suspend fun loadAgreement(key: String): String {
        return try {
            val response = userService.getConfig(key)
            if (response.code == 200 && response.data != null) {
                extractContent(response.data)
            } else {
                Log.w(TAG, "获取协议 $key 失败: code=${response.code}")
                "协议内容加载失败"
            }
        } catch (e: Exception) {
            Log.e(TAG, "获取协议 $key 异常", e)
            "协议内容加载失败: ${e.message}"
        }
    }

    /**
     * 从响应数据中提取内容
     */
    private fun extractContent(data: Any?): String {
        if (data == null) return "暂无内容"

        // 尝试解析为字符串
        if (data is String) return data

        // 尝试解析为 Map（如 {key, value} 结构）
        try {
            val gson = Gson()
            val json = gson.toJson(data)
            val map: Map<String, Any> = gson.fromJson(
                json,
                object : TypeToken<Map<String, Any>>() {}.type
            )
            return map["config_value"]?.toString()
                ?: map["value"]?.toString()
                ?: json
        } catch (e: Exception) {
            return data.toString()
        }
    }

    /**
     * 标记用户已同意协议
     */
    fun acceptAgreement() {
        viewModelScope.launch {
            dataStoreManager.setAgreementAccepted(true)
        }
    }

    /**
     * 清除错误
     */
    fun dismissError() {
        _error.value = null
    }
}
