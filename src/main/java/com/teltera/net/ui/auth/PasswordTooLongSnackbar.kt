/*
 * Shows a snackbar saying the password may not exceed 64 characters, suspending until it is
 * dismissed.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class PasswordTooLongSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    snackbarHostState.showSnackbar("密码不能超过64个字符")
  }
}
