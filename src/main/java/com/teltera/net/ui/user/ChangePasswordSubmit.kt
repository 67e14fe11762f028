/*
 * Builds the submit handler for the change-password form. The returned lambda reads every
 * MutableState when it is clicked, not when it is built, so it always checks the latest input. The
 * SMS flag decides which credential is required and which view-model call runs.
 */
package com.teltera.net.ui.user

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState

// Validates the form in order and shows the first problem found; submits only when all checks pass.
internal fun ChangePasswordSubmit(
    context: Context,
    viewModel: ChangePasswordViewModel,
    phone: String,
    useSmsVerification: MutableState<Boolean>,
    oldPassword: MutableState<String>,
    smsCode: MutableState<String>,
    newPassword: MutableState<String>,
    confirmPassword: MutableState<String>
): () -> Unit =
    {
        when {
            // Only the active mode's credential is required, so a blank old password passes in SMS
            // mode.
            !useSmsVerification.value && oldPassword.value.isBlank() -> Toast.makeText(context, "请输入当前密码", Toast.LENGTH_SHORT).show()
            useSmsVerification.value && smsCode.value.isBlank() -> Toast.makeText(context, "请输入短信验证码", Toast.LENGTH_SHORT).show()
            newPassword.value.isBlank() -> Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show()
            // Length counts UTF-16 chars, so 8 through 64 pass: 7 chars stop here and 65 stop at
            // the next branch.
            newPassword.value.length < 8 -> Toast.makeText(context, "新密码长度不能少于8位", Toast.LENGTH_SHORT).show()
            newPassword.value.length > 64 -> Toast.makeText(context, "新密码长度不能超过64位", Toast.LENGTH_SHORT).show()
            // At least one letter and one digit are needed: "abcdefgh" fails for lack of digits
            // and "12345678" for lack of letters. isLetter also accepts non-Latin letters.
            newPassword.value.none { it.isLetter() } || newPassword.value.none { it.isDigit() } -> Toast.makeText(context, "新密码需同时包含数字和字母", Toast.LENGTH_SHORT).show()
            // A confirmation mismatch is reported only after the new password itself passes every
            // rule.
            newPassword.value != confirmPassword.value -> Toast.makeText(context, "两次输入的新密码不一致", Toast.LENGTH_SHORT).show()
            // This line is reached only when all checks pass. The phone is passed on as given,
            // with no check here.
            useSmsVerification.value -> viewModel.changePasswordBySms(phone, smsCode.value, newPassword.value)
            else -> viewModel.changePassword(oldPassword.value, newPassword.value)
        }
    }
