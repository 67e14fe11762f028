/*
 * Shows a snackbar saying the two password entries differ, suspending until it is dismissed.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class PasswordMismatchSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    snackbarHostState.showSnackbar("两次输入的密码不一致")
  }
}
