/*
 * Shows a snackbar saying the password needs both digits and letters, suspending until it is
 * dismissed; the scope argument goes unused.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class PasswordLetterAndDigitSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    snackbarHostState.showSnackbar("密码需同时包含数字和字母")
  }
}
