/*
 * Returns a callback that hides the confirmation dialog by clearing its flag.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal fun DeactivateDismissDialog(
    showConfirmDialog: MutableState<Boolean>
): () -> Unit =
    { showConfirmDialog.value = false }
