/*
 * Shows a snackbar asking the user to enter a password, suspending until it is dismissed.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class PasswordMissingSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    snackbarHostState.showSnackbar("请输入密码")
  }
}
