/*
 * Validates the registration form on submit and either reports the first problem in a snackbar or
 * passes phone, password and SMS code to the view model. Each snackbar is launched in a new
 * coroutine on the given scope because showing it suspends. The confirmation and age fields are
 * checked but never sent.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RegisterSubmitAction(
    private val scope: CoroutineScope,
    private val viewModel: AuthViewModel,
    private val phoneState: MutableState<String>,
    private val snackbarHostState: SnackbarHostState,
    private val smsCodeState: MutableState<String>,
    private val passwordState: MutableState<String>,
    private val confirmPasswordState: MutableState<String>,
    private val ageConfirmedState: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // Branches are tried top to bottom and only the first failing one runs. With a
        // seven-character password and an empty confirmation, only the too-short message appears.
        when {
            readPhone(phoneState).isBlank() -> scope.launch { showPhoneRequiredMessage(snackbarHostState) }

            readSmsCode(smsCodeState).isBlank() -> scope.launch { showSmsCodeRequiredMessage(snackbarHostState) }
            readPassword(passwordState).isBlank() -> scope.launch { showPasswordRequiredMessage(snackbarHostState) }
            readPassword(passwordState).length < 8 ->
                scope.launch { showPasswordTooShortMessage(snackbarHostState) }
            readPassword(passwordState).length > 64 ->
                scope.launch { showPasswordTooLongMessage(snackbarHostState) }
            // The password needs at least one letter and one digit: "abc12345" passes, while
            // "abcdefgh" stops here.
            !readPassword(passwordState).any { it.isLetter() } || !readPassword(passwordState).any { it.isDigit() } ->
                scope.launch { showPasswordLetterDigitMessage(snackbarHostState) }
            readConfirmPassword(confirmPasswordState).isBlank() ->
                scope.launch { snackbarHostState.showSnackbar("请确认密码") }
            readPassword(passwordState) != readConfirmPassword(confirmPasswordState) ->
                scope.launch { showPasswordMismatchMessage(snackbarHostState) }
            // The view model is reached only when every check above passes, including a true age
            // flag.
            !readAgeConfirmed(ageConfirmedState) ->
                scope.launch { showAgeNotConfirmedMessage(snackbarHostState) }
            else ->
                viewModel.register(readPhone(phoneState), readPassword(passwordState), readSmsCode(smsCodeState))
        }
    }
}
