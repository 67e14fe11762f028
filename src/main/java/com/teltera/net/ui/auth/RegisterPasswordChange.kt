/*
 * Stores each password edit and sets a live error message for it, or clears the error to null.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class RegisterPasswordChange(
    private val passwordState: MutableState<String>,
    private val passwordErrorState: MutableState<String?>
) : (String) -> Unit {
    override fun invoke(text: String) {
        writePassword(passwordState, text)
        // The checks run in order and the first match wins. Empty text gives no error, and "abc"
        // hits the length rule before the letter-and-digit rule.
        val error = when {
            text.isNotEmpty() && text.length < 8 -> "密码至少需要8个字符"
            text.length > 64 -> "密码不能超过64个字符"
            text.isNotEmpty() && (!text.any { it.isLetter() } || !text.any { it.isDigit() }) -> "密码需同时包含数字和字母"
            else -> null
        }
        writePasswordError(passwordErrorState, error)
    }
}
