/*
 * Builds the registration form: phone number, SMS code with a resend countdown, password and
 * confirmation with show or hide toggles, and an age checkbox. Each field's text lives in a
 * remembered MutableState and is handed to a small handler object that updates it. The read and
 * write wrappers at the bottom of the file give those handlers access to the states. A coroutine
 * scope and the snackbar host go to the submit action, which can reach the suspend message helpers
 * at the end of the file. uiState drives the outcome: RegisterSuccess shows a toast and goes back,
 * and Error shows a snackbar.
 */
package com.teltera.net.ui.auth

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.teltera.net.R
import kotlinx.coroutines.coroutineScope

/**
 * 注册页：手机号 + 验证码 + 密码，注册成功后回到登录页
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun RegisterScreen(
    onBack: () -> Unit,
    onNavigateToLogin: () -> Unit,
    viewModel: AuthViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState = viewModel.uiState.collectAsState()
    val snackbarHostState = remember { SnackbarHostState() }
    // Scope for coroutines started from click handlers, such as the submit action. It is cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()

    val phoneState = remember { mutableStateOf("") }
    val smsCodeState = remember { mutableStateOf("") }
    val passwordState = remember { mutableStateOf("") }
    val confirmPasswordState = remember { mutableStateOf("") }
    // A non-null value marks the password field as in error and supplies its supporting text. Null
    // clears both.
    val passwordErrorState = remember { mutableStateOf<String?>(null) }
    val confirmPasswordError = remember { mutableStateOf<String?>(null) }
    val passwordVisibleState = remember { mutableStateOf(false) }
    val confirmPasswordVisible = remember { mutableStateOf(false) }
    val ageConfirmedState = remember { mutableStateOf(false) }
    // A countdown of zero or below means a code may be sent. Any positive value disables the send
    // button.
    val countdownState = remember { mutableStateOf(0) }

    // Keyed on the current value, so every write to countdownState cancels the running tick and
    // starts a new one with the state.
    LaunchedEffect(countdownState.value) { registerCountdownTick(countdownState) }
    LaunchedEffect(uiState.value) {
        // Re-runs for every new uiState. When a new state arrives, the coroutine is cancelled, and
        // any snackbar it is still showing is dismissed.
        when (val state = uiState.value) {
            is AuthUiState.RegisterSuccess -> {
                Toast.makeText(context, "注册成功，请登录", Toast.LENGTH_SHORT).show()
                // Resetting before leaving moves uiState off RegisterSuccess, so this branch does
                // not fire again for the same state.
                viewModel.resetUiState()
                onBack()
            }
            is AuthUiState.Error -> snackbarHostState.showSnackbar(state.message)
            else -> {}
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.register)) },
                navigationIcon = { RegisterBackButton(onBack)() }
            )
        },
        snackbarHost = { SnackbarHost(snackbarHostState) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            OutlinedTextField(
                value = phoneState.value,
                onValueChange = PhoneChangeListener(phoneState),
                label = { Text("手机号") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                modifier = Modifier.fillMaxWidth()
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                OutlinedTextField(
                    value = smsCodeState.value,
                    onValueChange = RegisterSmsCodeChange(smsCodeState),
                    label = { Text("验证码") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                    modifier = Modifier.weight(1f)
                )
                // The send action gets both the phone state and the countdown, so one click can
                // read the number and restart the countdown.
                TextButton(
                    onClick = RegisterSendCodeAction(viewModel, phoneState, countdownState),
                    enabled = readCountdown(countdownState) <= 0
                ) {
                    // The label object is invoked with the Row's scope as its receiver, and reads
                    // the countdown state to pick its text.
                    RegisterSendCodeLabel(countdownState)(this)
                }
            }
            OutlinedTextField(
                value = passwordState.value,
                onValueChange = RegisterPasswordChange(passwordState, passwordErrorState),
                label = { Text("密码") },
                singleLine = true,
                isError = passwordErrorState.value != null,
                supportingText = passwordErrorState.value?.let { { RegisterPasswordErrorText(it)() } },
                visualTransformation = if (passwordVisibleState.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { PasswordVisibilityButton(passwordVisibleState) },
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = confirmPasswordState.value,
                onValueChange = ConfirmPasswordChanged(confirmPasswordState, passwordState, confirmPasswordError),
                label = { Text("确认密码") },
                singleLine = true,
                isError = confirmPasswordError.value != null,
                supportingText = confirmPasswordError.value?.let { { ErrorText(it) } },
                visualTransformation = if (confirmPasswordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                trailingIcon = { ConfirmPasswordVisibilityButton(confirmPasswordVisible) },
                modifier = Modifier.fillMaxWidth()
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The checkbox state is passed to the submit action below, along with the other
                // field states.
                Checkbox(checked = ageConfirmedState.value, onCheckedChange = AgeConfirmChangeListener(ageConfirmedState))
                Text("我已年满18周岁")
            }
            // The submit action gets every field state, the coroutine scope and the snackbar host,
            // and runs its suspend work in that scope.
            Button(
                onClick = RegisterSubmitAction(
                    scope, viewModel, phoneState, snackbarHostState, smsCodeState,
                    passwordState, confirmPasswordState, ageConfirmedState
                ),
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label reads uiState, so it recomposes whenever the registration state
                // changes.
                RegisterButtonLabel(uiState)(this)
            }
            TextButton(onClick = onNavigateToLogin, modifier = Modifier.align(Alignment.CenterHorizontally)) {
                Text("已有账号？去登录")
            }
        }
    }
}

/**
 * These are plain wrappers over .value. Reading one inside composition subscribes the caller to
 * changes. Calling one from a click handler just takes the current value.
 */
internal fun readPhone(state: MutableState<String>): String = state.value
internal fun readSmsCode(state: MutableState<String>): String = state.value
internal fun readPassword(state: MutableState<String>): String = state.value
internal fun readConfirmPassword(state: MutableState<String>): String = state.value
internal fun readAgeConfirmed(state: MutableState<Boolean>): Boolean = state.value
internal fun readCountdown(state: MutableState<Int>): Int = state.value
internal fun writeCountdown(state: MutableState<Int>, value: Int) { state.value = value }
internal fun writePassword(state: MutableState<String>, value: String) { state.value = value }
internal fun writeSmsCode(state: MutableState<String>, value: String) { state.value = value }
internal fun writePasswordError(state: MutableState<String?>, value: String?) { state.value = value }
internal fun readUiState(state: State<AuthUiState>): AuthUiState = state.value
internal fun readPasswordVisible(state: MutableState<Boolean>): Boolean = state.value
internal fun writePasswordVisible(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * coroutineScope waits for every coroutine the message object starts in it. If the object shows a
 * snackbar, each of these helpers suspends until that snackbar is gone.
 */
internal suspend fun showPhoneRequiredMessage(host: SnackbarHostState) = coroutineScope { PhoneMissingSnackbar(host)(this) }
internal suspend fun showSmsCodeRequiredMessage(host: SnackbarHostState) = coroutineScope { VerificationCodeMissingSnackbar(host)(this) }
internal suspend fun showPasswordRequiredMessage(host: SnackbarHostState) = coroutineScope { PasswordMissingSnackbar(host)(this) }
internal suspend fun showPasswordTooShortMessage(host: SnackbarHostState) = coroutineScope { PasswordTooShortSnackbar(host)(this) }
internal suspend fun showPasswordTooLongMessage(host: SnackbarHostState) = coroutineScope { PasswordTooLongSnackbar(host)(this) }
internal suspend fun showPasswordLetterDigitMessage(host: SnackbarHostState) = coroutineScope { PasswordLetterAndDigitSnackbar(host)(this) }
internal suspend fun showPasswordMismatchMessage(host: SnackbarHostState) = coroutineScope { PasswordMismatchSnackbar(host)(this) }
internal suspend fun showAgeNotConfirmedMessage(host: SnackbarHostState) = coroutineScope { AgeNotConfirmedSnackbar(host)(this) }
