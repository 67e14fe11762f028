/*
 * Logs a user in by password, by SMS code or through WeChat, and routes onward once the view model
 * reports a logged-in user. Form fields, the login mode and both countdowns are remembered locally
 * and handed to small action classes that do the work. WeChat codes arrive on WeChatLoginHelper's
 * flow. A WeChatNotBound state opens a dialog that binds a phone with an SMS code using the stored
 * openid. The agreement links open dialogs whose HTML comes from the config API.
 */
package com.teltera.net.ui.auth

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.ClickableText
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.R
import com.teltera.net.util.WeChatLoginHelper
import com.teltera.net.util.toHtmlAnnotatedString

/**
 * 登录页：密码登录、验证码登录、微信登录（未绑定时先绑定手机号）
 */
@Composable
fun LoginScreen(
    onLoginSuccess: () -> Unit,
    onRegister: () -> Unit,
    onCompleteProfile: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val currentUser by viewModel.currentUser.collectAsState()
    val duplicateLoginMessage by viewModel.duplicateLoginMessage.collectAsState()

    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val smsCode = remember { mutableStateOf("") }
    // false shows the password field and true the SMS code row; the phone field is shown in both
    // modes.
    val isSmsLogin = remember { mutableStateOf(false) }
    val passwordVisible = remember { mutableStateOf(false) }
    // Remaining countdown before another code may be sent; the send button is enabled only at 0 or
    // below.
    val countdown = remember { mutableStateOf(0) }
    val agreementChecked = remember { mutableStateOf(false) }
    val showUserAgreement = remember { mutableStateOf(false) }
    val showPrivacyPolicy = remember { mutableStateOf(false) }
    // Shared by the auth-code collector and the bind dialog's confirm and dismiss handlers.
    val weChatAuthCode = remember { mutableStateOf("") }
    // Taken from the WeChatNotBound state and later passed to the bind confirm.
    val weChatOpenid = remember { mutableStateOf("") }
    val showWeChatBindPhoneDialog = remember { mutableStateOf(false) }
    val weChatBindPhone = remember { mutableStateOf("") }
    val weChatBindSmsCode = remember { mutableStateOf("") }
    val isWeChatBindSending = remember { mutableStateOf(false) }
    val weChatBindCountdown = remember { mutableStateOf(0) }

    val linkStyle = SpanStyle(color = MaterialTheme.colorScheme.primary)
    // Each link is wrapped in a string annotation whose tag and value are the agreement name, and
    // pop() ends it, so only the bracketed titles carry annotations. AgreementClickHandler
    // receives this text together with both show flags.
    val agreementText = buildAnnotatedString {
        append("我已阅读并同意")
        pushStringAnnotation("用户协议", "用户协议")
        withStyle(linkStyle) { append("《用户协议》") }
        pop()
        append("和")
        pushStringAnnotation("隐私保护协议", "隐私保护协议")
        withStyle(linkStyle) { append("《隐私保护协议》") }
        pop()
    }

    // The auth flow has no replay, so collecting starts before any WeChat request is sent.
    LaunchedEffect(Unit) {
        WeChatLoginHelper.authCodeResult.collect(WeChatAuthCollector(viewModel, context, weChatAuthCode))
    }
    // Keyed by the current value, so every change restarts the effect and runs CountdownTick
    // again; the login and bind countdowns tick independently.
    LaunchedEffect(countdown.value) { CountdownTick(countdown)() }
    LaunchedEffect(weChatBindCountdown.value) { CountdownTick(weChatBindCountdown)() }
    // Only WeChatNotBound acts here: the openid is kept and the bind dialog opens. Other states
    // are handled by the UI below or by the login effect.
    LaunchedEffect(uiState.value) {
        val state = uiState.value
        if (state is AuthUiState.WeChatNotBound) {
            weChatOpenid.value = state.openid
            showWeChatBindPhoneDialog.value = true
        }
    }
    // Keyed by the message, so each distinct message toasts once; the same text again does not
    // retrigger it, and null shows nothing.
    LaunchedEffect(duplicateLoginMessage) {
        duplicateLoginMessage?.let { Toast.makeText(context, it, Toast.LENGTH_LONG).show() }
    }
    // Success is overwritten at once by the follow-up user fetch, so the logged-in state with its
    // user decides where to go; it also carries a saved session past this screen at start.
    val loggedInWithUser = isLoggedIn && currentUser != null
    // Fires when loggedInWithUser turns true, including at first composition with a saved session.
    // A profileCompleted of false or null routes to profile completion.
    LaunchedEffect(loggedInWithUser) {
        if (loggedInWithUser) {
            if (currentUser?.profileCompleted == true) onLoginSuccess() else onCompleteProfile()
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Spacer(Modifier.height(32.dp))
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        OutlinedTextField(
            value = phone.value,
            onValueChange = PhoneChange(phone),
            label = { Text("手机号") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            modifier = Modifier.fillMaxWidth()
        )
        if (isSmsLogin.value) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = smsCode.value,
                    onValueChange = SmsCodeChange(smsCode),
                    label = { Text("验证码") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.weight(1f)
                )
                TextButton(onClick = SendSmsCode(viewModel, phone, countdown), enabled = countdown.value <= 0) {
                    CountdownButtonLabel(countdown)(this)
                }
            }
        } else {
            // Masked unless passwordVisible is true; the trailing toggle gets the same flag.
            OutlinedTextField(
                value = password.value,
                onValueChange = PasswordChangeHandler(password)::invoke,
                label = { Text("密码") },
                singleLine = true,
                visualTransformation = if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { PasswordVisibilityToggle(passwordVisible)() },
                modifier = Modifier.fillMaxWidth()
            )
        }
        // An unchecked agreement box blocks password and SMS login with a toast; LoginSubmitAction
        // reads the mode to pick which fields to use.
        Button(
            onClick = {
                if (agreementChecked.value) LoginSubmitAction(viewModel, phone, isSmsLogin, smsCode, password).invoke()
                else Toast.makeText(context, "请先阅读并同意用户协议和隐私保护协议", Toast.LENGTH_SHORT).show()
            },
            modifier = Modifier.fillMaxWidth()
        ) {
            LoginButtonContent(uiState)
        }
        (uiState.value as? AuthUiState.Error)?.let { ErrorText(it.message) }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            TextButton(onClick = ToggleSmsLogin(isSmsLogin)::invoke) { SmsLoginToggleLabel(isSmsLogin)(this) }
            TextButton(onClick = onRegister) { Text("注册账号") }
        }
        // The agreement flag is passed to the WeChat action as well.
        OutlinedButton(onClick = LoginClickAction(context, agreementChecked), modifier = Modifier.fillMaxWidth()) {
            Text("微信登录")
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Checkbox(checked = agreementChecked.value, onCheckedChange = AgreementCheckedHandler(agreementChecked)::invoke)
            ClickableText(
                text = agreementText,
                style = MaterialTheme.typography.bodySmall,
                onClick = AgreementClickHandler(agreementText, showUserAgreement, showPrivacyPolicy)::invoke
            )
        }
    }

    // Each dialog loads its text by config key while shown and is closed by its own confirm button
    // setting the flag false.
    if (showUserAgreement.value) {
        AgreementDialog(viewModel, "用户协议", "agreement_user", showUserAgreement, UserAgreementDialogNoOpDismiss)
    }
    if (showPrivacyPolicy.value) {
        AgreementDialog(viewModel, "隐私保护协议", "agreement_privacy", showPrivacyPolicy, PrivacyPolicyDialogNoOpDismiss)
    }

    // Tapping outside and the cancel button both go to WeChatBindDismiss with the same two states.
    if (showWeChatBindPhoneDialog.value) {
        AlertDialog(
            onDismissRequest = WeChatBindDismiss(showWeChatBindPhoneDialog, weChatAuthCode),
            title = { Text("绑定手机号") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(
                        value = weChatBindPhone.value,
                        onValueChange = WeChatBindPhoneChange(weChatBindPhone),
                        label = { Text("手机号") },
                        singleLine = true,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                    )
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        OutlinedTextField(
                            value = weChatBindSmsCode.value,
                            onValueChange = WeChatBindSmsCodeChange(weChatBindSmsCode),
                            label = { Text("验证码") },
                            singleLine = true,
                            modifier = Modifier.weight(1f)
                        )
                        // Disabled while the bind countdown is above 0.
                        TextButton(
                            onClick = WeChatSendSmsCode(viewModel, weChatBindPhone, isWeChatBindSending, weChatBindCountdown),
                            enabled = weChatBindCountdown.value <= 0
                        ) {
                            WeChatCountdownText(weChatBindCountdown)
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = WeChatBindConfirm(
                        context, viewModel, weChatBindPhone, weChatBindSmsCode,
                        showWeChatBindPhoneDialog, weChatAuthCode, weChatOpenid
                    )
                ) {
                    WeChatBindButtonContent(uiState)
                }
            },
            dismissButton = {
                TextButton(onClick = WeChatBindDismiss(showWeChatBindPhoneDialog, weChatAuthCode)) { Text("取消") }
            }
        )
    }
}

/**
 * Shows one agreement from the config API; only its button closes it.
 */
@Composable
private fun AgreementDialog(
    viewModel: AuthViewModel,
    title: String,
    configKey: String,
    show: MutableState<Boolean>,
    onDismissRequest: () -> Unit
) {
    // Starts as null, which shows a loading text; a null result becomes a failure message, so html
    // is null only while loading. Because it is keyed on configKey, another key reloads it.
    val html by produceState<String?>(null, configKey) {
        value = viewModel.userRepository.getConfigHtml(configKey) ?: "协议内容加载失败"
    }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        title = { Text(title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                Text(html?.toHtmlAnnotatedString() ?: AnnotatedString("加载中..."))
            }
        },
        confirmButton = { TextButton(onClick = { show.value = false }) { Text("确定") } }
    )
}
