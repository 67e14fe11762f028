/*
 * Fills the submit button's row with a fixed save label, preceded by a small spinner while loading
 * is in progress.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.ChangePasswordSubmitContent(isLoading: Boolean) {
    if (isLoading) {
        // Sized at 20dp with a 2dp stroke so it fits beside the label, and drawn in the theme's
        // onPrimary color.
        CircularProgressIndicator(modifier = Modifier.size(20.dp), color = MaterialTheme.colorScheme.onPrimary, strokeWidth = 2.dp)
        // The 8dp gap is added only together with the spinner, so the label has no leading space
        // when idle.
        Spacer(Modifier.width(8.dp))
    }
    Text("保存密码")
}
