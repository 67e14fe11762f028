/*
 * A text button that first hides the notification rationale dialog. If
 * notificationPermanentlyDenied is true, it opens this app's system details settings page.
 * Otherwise it requests POST_NOTIFICATIONS through the launcher. The button label is picked from
 * the same flag, so the text always matches the action a click will take.
 */
package com.teltera.net.ui.chat

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun NotificationPermissionButton(
    context: Context,
    notificationPermissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    showNotificationRationaleDialog: MutableState<Boolean>,
    notificationPermanentlyDenied: MutableState<Boolean>
) {
    TextButton(
        onClick = {
            showNotificationRationaleDialog.value = false
            if (notificationPermanentlyDenied.value) {
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // The "package" scheme with this app's package name makes the settings screen
                    // show this app.
                    data = Uri.fromParts("package", context.packageName, null)
                    // NEW_TASK lets startActivity work when the context is not an Activity.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            } else notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        },
        content = {
            Text(
                if (
                    notificationPermanentlyDenied.value
                ) "去设置" else "去开启"
            )
        }

    )

}
