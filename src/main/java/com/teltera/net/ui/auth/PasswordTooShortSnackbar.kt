/*
 * Shows a snackbar saying the password needs at least 8 characters, suspending until it is
 * dismissed.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class PasswordTooShortSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    snackbarHostState.showSnackbar("密码至少需要8个字符")
  }
}
