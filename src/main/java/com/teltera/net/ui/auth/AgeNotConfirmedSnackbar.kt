/*
 * Shows a snackbar asking the user to confirm they are 18 or older, suspending until it is
 * dismissed.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

class AgeNotConfirmedSnackbar(private val snackbarHostState: SnackbarHostState) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    snackbarHostState.showSnackbar("请确认已满18周岁")
  }
}
