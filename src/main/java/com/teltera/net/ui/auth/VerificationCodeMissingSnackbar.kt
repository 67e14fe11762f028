/*
 * Shows a snackbar asking for the verification code, suspending until it is dismissed; the scope
 * argument goes unused.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class VerificationCodeMissingSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    snackbarHostState.showSnackbar("请输入验证码")
  }
}
