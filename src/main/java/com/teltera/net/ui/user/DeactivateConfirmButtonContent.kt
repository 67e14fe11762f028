/*
 * Fills the deactivate-confirm button's row with a small spinner while loading, then a red label.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.DeactivateConfirmButtonContent(
    isLoading: Boolean
) {
    // The spinner and the spacer appear together only while loading, which pushes the label right
    // by 24dp (16 + 8).
    if (isLoading) {
        CircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = 2.dp)
        Spacer(modifier = Modifier.width(8.dp))
    }
    Text("确认注销", color = Color(0xFFD32F2F))
}
