package com.teltera.net.ui.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.remote.AppService
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class AppVersionViewModel @Inject constructor(
    private val appService: AppService
) : ViewModel() {

    private val _state = MutableStateFlow(AppVersionState())
    val state: StateFlow<AppVersionState> = _state.asStateFlow()

    fun checkUpdate() {
        viewModelScope.launch {
            // Clearing hasUpdate and errorMessage first keeps an earlier result from showing while
            // a new check runs.
            _state.value = _state.value.copy(isLoading = true, errorMessage = null, hasUpdate = false)
            try {
                val resp = appService.getAppInfo()
                if (resp.code == 200 && resp.data != null) {
                    val serverVersion = resp.data.version
                    val localVersion = "4.0.52"
                    // Only a strictly higher server version counts as an update. Equal versions
                    // compare as 0.
                    val hasUpdate = compareVersion(serverVersion, localVersion) > 0
                    android.util.Log.d("AppVersion", "服务端版本: $serverVersion, 本地版本: $localVersion, 比较结果: ${compareVersion(serverVersion, localVersion)}, 是否有更新: $hasUpdate")
                    // isChecking is set on every outcome and stays true until resetChecking clears
                    // it.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        isChecking = true,
                        latestInfo = resp.data,
                        hasUpdate = hasUpdate
                    )
                } else {
                    // latestInfo keeps whatever an earlier successful check stored.
                    _state.value = _state.value.copy(
                        isLoading = false,
                        isChecking = true,
                        errorMessage = resp.message ?: "获取版本信息失败"
                    )
                }
            } catch (e: Exception) {
                _state.value = _state.value.copy(
                    isLoading = false,
                    isChecking = true,
                    errorMessage = "网络连接失败：${e.message}"
                )
            }
        }
    }

    fun resetChecking() {
        _state.value = _state.value.copy(isChecking = false)
    }
}
