/*
 * Draws a text button that closes the notification rationale dialog by setting its visibility flag
 * to false.
 */
package com.teltera.net.ui.chat

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun NotificationRationaleButton(
    showNotificationRationaleDialog: MutableState<Boolean>,
) {
    // Remembered per state object, so the click lambda stays the same across recompositions and is
    // only rebuilt when a different state is passed in.
    val onActionClick: () -> Unit = remember(showNotificationRationaleDialog) {
        { showNotificationRationaleDialog.value = false }
    }

    TextButton(
        onClick = onActionClick,
        content = { Text(text = notificationRationaleActionLabel()) }
    )
}
