/*
 * Closed set of states an auth screen can show. Singleton objects stand for states that carry no
 * data. Data classes carry a login response, a user, a message, or the authCode and openid pair.
 * Because the class is sealed, a `when` over it can cover every case.
 */
package com.teltera.net.ui.auth

import com.teltera.net.data.model.LoginResponse
import com.teltera.net.data.model.User

sealed class AuthUiState {
    object Idle : AuthUiState()
    object Loading : AuthUiState()
    object CodeSent : AuthUiState()
    data class Success(val data: LoginResponse?) : AuthUiState()
    data class Error(val message: String) : AuthUiState()
    data class WeChatNotBound(val authCode: String, val openid: String) : AuthUiState()
    data class CompleteProfileSuccess(val user: User) : AuthUiState()
    data class RegisterSuccess(val user: User) : AuthUiState()
    data class ForceLogout(val message: String) : AuthUiState()
    object AuthSuccess : AuthUiState()
}
