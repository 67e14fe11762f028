/*
 * Drives a password-change screen through one state flow. Each change request sets Loading, awaits
 * the auth repository inside viewModelScope, then publishes Success or Error. Changing by old
 * password and changing by SMS code share the same guard and outcomes. Sending a code reports
 * SmsSent, and resetState returns to Idle.
 */
package com.teltera.net.ui.user

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 修改密码ViewModel
 */
@HiltViewModel
class ChangePasswordViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    /**
     * Success and Error stay in place until a new request or resetState replaces them, so reading
     * the state again gives the last outcome.
     */
    private val _state = MutableStateFlow<ChangePasswordState>(ChangePasswordState.Idle)
    val state: StateFlow<ChangePasswordState> = _state.asStateFlow()

    /**
     * 使用旧密码修改密码
     */
    fun changePassword(oldPassword: String, newPassword: String) {
        // Ignores the call while a change is in flight, so a repeated submit does not send a
        // second request.
        if (_state.value is ChangePasswordState.Loading) return

        viewModelScope.launch {
            _state.value = ChangePasswordState.Loading
            // When the error has a null message, a fixed fallback text is used, so Error always
            // carries text.
            authRepository.changePassword(oldPassword, newPassword)
                .onSuccess {
                    _state.value = ChangePasswordState.Success
                }
                .onFailure { error ->
                    _state.value = ChangePasswordState.Error(error.message ?: "密码修改失败")
                }
        }
    }

    /**
     * 使用验证码修改密码
     */
    fun changePasswordBySms(phone: String, smsCode: String, newPassword: String) {
        // Uses the same in-flight guard as changePassword, so a change by old password and a
        // change by code cannot both start from this state.
        if (_state.value is ChangePasswordState.Loading) return

        viewModelScope.launch {
            _state.value = ChangePasswordState.Loading
            authRepository.changePasswordBySms(phone, smsCode, newPassword)
                .onSuccess {
                    _state.value = ChangePasswordState.Success
                }
                .onFailure { error ->
                    _state.value = ChangePasswordState.Error(error.message ?: "密码修改失败")
                }
        }
    }

    /**
     * 发送验证码
     */
    fun sendSmsCode(phone: String) {
        viewModelScope.launch {
            authRepository.sendSmsCode(phone, "deactivate")
                .onSuccess {
                    // SmsSent with its default text equals any earlier SmsSent, so a StateFlow
                    // already holding it does not emit again for a second successful send.
                    _state.value = ChangePasswordState.SmsSent()
                }
                .onFailure { error ->
                    _state.value = ChangePasswordState.Error(error.message ?: "发送验证码失败")
                }
        }
    }

    /**
     * 重置状态
     */
    fun resetState() {
        _state.value = ChangePasswordState.Idle
    }

    /**
     * Idle, Loading and Success are singletons, while SmsSent and Error carry the text to show.
     */
    sealed class ChangePasswordState {
        object Idle : ChangePasswordState()
        object Loading : ChangePasswordState()
        object Success : ChangePasswordState()
        data class SmsSent(val message: String = "验证码已发送") : ChangePasswordState()
        data class Error(val message: String) : ChangePasswordState()
    }
}
