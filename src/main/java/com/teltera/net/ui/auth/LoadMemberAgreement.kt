/*
 * Loads the member agreement HTML into _memberAgreement. A null result or any exception stores the
 * same fallback text.
 */
package com.teltera.net.ui.auth

internal suspend fun AuthViewModel.loadMemberAgreement() {
    try {
        val result = userRepository.getConfigHtml("agreement_member")
        _memberAgreement.value = result ?: "协议内容加载失败"
    } catch (e: Exception) {
        android.util.Log.e("AuthViewModel", "加载认证协议失败", e)
        _memberAgreement.value = "协议内容加载失败"
    }
}
