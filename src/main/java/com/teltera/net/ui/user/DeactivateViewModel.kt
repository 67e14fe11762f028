/*
 * Drives account deactivation, which needs an SMS code, through one state flow. Sending a code and
 * submitting deactivation run as separate coroutines in viewModelScope. The code request only
 * moves the state to SmsSending, SmsSent or Error when no deactivation is Loading or has
 * succeeded, so a late SMS result cannot hide that outcome.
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
 * 注销账号ViewModel
 */
@HiltViewModel
class DeactivateViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _state = MutableStateFlow<DeactivateState>(DeactivateState.Idle)
    val state: StateFlow<DeactivateState> = _state.asStateFlow()

    /**
     * Blocks overlapping code requests without touching the state, because the state may belong to
     * deactivation. It is cleared in finally, so a thrown exception still allows a retry.
     */
    private var smsSending = false

    /**
     * True while deactivation runs or after it succeeded. SMS results check this at each step and
     * leave these states in place.
     */
    private fun deactivationOwnsState(): Boolean =
        _state.value is DeactivateState.Loading || _state.value is DeactivateState.Success

    /**
     * 发送验证码
     */
    fun sendSmsCode(phone: String) {
        if (smsSending) return
        smsSending = true

        viewModelScope.launch {
            // A running or finished deactivation keeps its state while a code is sent.
            try {
                if (!deactivationOwnsState()) _state.value = DeactivateState.SmsSending
                authRepository.sendSmsCode(phone, "deactivate")
                    .onSuccess {
                        if (!deactivationOwnsState()) _state.value = DeactivateState.SmsSent
                    }
                    .onFailure { error ->
                        if (!deactivationOwnsState()) {
                            _state.value = DeactivateState.Error(error.message ?: "发送验证码失败")
                        }
                    }
            } finally {
                smsSending = false
            }
        }
    }

    /**
     * 注销账号
     */
    fun deactivateAccount(smsCode: String) {
        // Only a running deactivation blocks a new one, so from Error, SmsSent or any other state
        // a retry with a new code proceeds.
        if (_state.value is DeactivateState.Loading) return

        viewModelScope.launch {
            _state.value = DeactivateState.Loading
            authRepository.deactivateAccount(smsCode)
                .onSuccess {
                    _state.value = DeactivateState.Success
                }
                .onFailure { error ->
                    _state.value = DeactivateState.Error(error.message ?: "注销失败")
                }
        }
    }

    /**
     * 重置状态
     */
    fun resetState() {
        _state.value = DeactivateState.Idle
    }

    sealed class DeactivateState {
        object Idle : DeactivateState()
        object SmsSending : DeactivateState()
        object SmsSent : DeactivateState()
        object Loading : DeactivateState()
        object Success : DeactivateState()
        data class Error(val message: String) : DeactivateState()
    }
}
