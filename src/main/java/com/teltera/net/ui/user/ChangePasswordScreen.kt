/*
 * Lets the signed-in user change their password, verified either by the current password or by an
 * SMS code sent to the phone from AuthViewModel's current user. All field values, the verification
 * mode and the resend countdown live in remembered local state. ChangePasswordViewModel's state
 * drives toasts, the countdown start and leaving the screen on success. Submission goes through
 * ChangePasswordSubmit with the context, view model, phone, mode and all four inputs, and the
 * submit button is disabled while the state is Loading.
 */
package com.teltera.net.ui.user

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.ui.auth.AuthViewModel
import kotlinx.coroutines.delay

/**
 * 修改密码：用当前密码或短信验证码验证，新密码 8–64 位且同时含字母和数字。
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ChangePasswordScreen(
    onBack: () -> Unit,
    viewModel: ChangePasswordViewModel = hiltViewModel(),
    authViewModel: AuthViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val state = viewModel.state.collectAsState()
    val currentUser = authViewModel.currentUser.collectAsState()
    // With no user, or a user without a phone, the phone is an empty string, and the SMS hint then
    // reads 无法获取手机号.
    val phone = currentUser.value?.phone ?: ""

    val useSmsVerification = remember { mutableStateOf(false) }
    val oldPassword = remember { mutableStateOf("") }
    val smsCode = remember { mutableStateOf("") }
    val newPassword = remember { mutableStateOf("") }
    val confirmPassword = remember { mutableStateOf("") }
    val oldPasswordVisible = remember { mutableStateOf(false) }
    val newPasswordVisible = remember { mutableStateOf(false) }
    val confirmPasswordVisible = remember { mutableStateOf(false) }
    // The countdown holds the seconds left before another code can be requested; 0 means the send
    // button is enabled.
    val countdown = remember { mutableStateOf(0) }

    // The effect is keyed on the state, so each new state runs once. Success and Error are reset
    // after their toast, which lets a repeated error of the same kind show again.
    LaunchedEffect(state.value) {
        when (val s = state.value) {
            is ChangePasswordViewModel.ChangePasswordState.SmsSent -> {
                Toast.makeText(context, s.message, Toast.LENGTH_SHORT).show()
                // A successful send starts a 60-second lock on the send button.
                countdown.value = 60
            }
            is ChangePasswordViewModel.ChangePasswordState.Success -> {
                Toast.makeText(context, "密码修改成功", Toast.LENGTH_SHORT).show()
                viewModel.resetState()
                // The state is reset before leaving, so the success branch does not run again if
                // the screen is composed again.
                onBack()
            }
            is ChangePasswordViewModel.ChangePasswordState.Error -> {
                Toast.makeText(context, s.message, Toast.LENGTH_SHORT).show()
                viewModel.resetState()
            }
            else -> {}
        }
    }

    // 验证码倒计时，每秒减一
    LaunchedEffect(countdown.value) {
        // Each decrement changes the key and relaunches the effect, so 60 counts down one step per
        // second to 0 and then stops. Leaving the screen cancels the pending delay.
        if (countdown.value > 0) {
            delay(1000)
            countdown.value -= 1
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("修改密码") },
                navigationIcon = { ChangePasswordBackIcon(onBack) }
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The two chips switch between the current-password field and the SMS-code row. Their
            // callbacks are remembered, capturing only the state holder, which stays the same
            // object.
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                FilterChip(
                    selected = !useSmsVerification.value,
                    onClick = remember { ChangePasswordSmsOff(useSmsVerification) },
                    label = { Text("当前密码验证") }
                )
                FilterChip(
                    selected = useSmsVerification.value,
                    onClick = remember { ChangePasswordSmsOn(useSmsVerification) },
                    label = { Text("短信验证码验证") }
                )
            }

            if (useSmsVerification.value) {
                Text(
                    if (phone.isNotBlank()) "验证码将发送至 $phone" else "无法获取手机号",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        value = smsCode.value,
                        onValueChange = remember { ChangePasswordSmsCodeChange(smsCode) },
                        label = { Text("短信验证码") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        modifier = Modifier.weight(1f)
                    )
                    Spacer(Modifier.width(8.dp))
                    // This action is built again on every composition, so it always carries the
                    // current phone. The button stays disabled while the countdown is above 0.
                    OutlinedButton(
                        onClick = ChangePasswordSendSmsAction(phone, viewModel),
                        enabled = countdown.value == 0
                    ) { ChangePasswordCountdownLabel(countdown) }
                }
            } else {
                // This field replaces the SMS row, so only one verification input is on screen at
                // a time, although both keep their typed values in state.
                OutlinedTextField(
                    value = oldPassword.value,
                    onValueChange = remember { ChangePasswordOldPasswordChange(oldPassword) },
                    label = { Text("当前密码") },
                    singleLine = true,
                    visualTransformation = if (oldPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                    trailingIcon = { ChangePasswordOldPasswordVisibilityButton(oldPasswordVisible) },
                    modifier = Modifier.fillMaxWidth()
                )
            }

            // The placeholder states the 8–64 character and letter-plus-digit rule; the input is
            // passed unchecked to ChangePasswordSubmit.
            OutlinedTextField(
                value = newPassword.value,
                onValueChange = remember { ChangePasswordNewPasswordChange(newPassword) },
                label = { Text("新密码") },
                placeholder = { Text("8-64位，需包含字母和数字") },
                singleLine = true,
                visualTransformation = if (newPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = {
                    IconButton(onClick = remember { ChangePasswordNewPasswordVisibilityToggle(newPasswordVisible) }) {
                        ChangePasswordNewPasswordVisibilityIcon(newPasswordVisible)
                    }
                },
                modifier = Modifier.fillMaxWidth()
            )

            OutlinedTextField(
                value = confirmPassword.value,
                onValueChange = remember { ConfirmPasswordChanged(confirmPassword) },
                label = { Text("确认新密码") },
                singleLine = true,
                visualTransformation = if (confirmPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { ConfirmPasswordVisibilityToggle(confirmPasswordVisible) },
                modifier = Modifier.fillMaxWidth()
            )

            // Disabling the button during Loading stops a second tap from sending another request
            // while one is still running.
            val isLoading = state.value is ChangePasswordViewModel.ChangePasswordState.Loading
            // The submit handler is not remembered, so each composition builds it again with the
            // current phone and the current verification mode holder.
            Button(
                onClick = ChangePasswordSubmit(
                    context, viewModel, phone, useSmsVerification,
                    oldPassword, smsCode, newPassword, confirmPassword
                ),
                enabled = !isLoading,
                modifier = Modifier.fillMaxWidth()
            ) { ChangePasswordSubmitContent(isLoading) }
        }
    }
}
