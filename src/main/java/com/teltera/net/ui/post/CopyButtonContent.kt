/*
 * Draws the content of a copy control in the caller's row: a 20 dp copy icon, a 4 dp gap and a
 * label. Both use the theme's onSurface colour when hasSelection is true and the same colour at
 * 38% alpha otherwise, so the control looks disabled.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ContentCopy
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CopyButtonContent(
    private val hasSelection: Boolean,
) {
    /**
     * Declared as an extension on RowScope, so it can only be called where a row scope is the
     * receiver; hasSelection is fixed at construction, so a change in selection needs a new
     * instance.
     */
    @Composable
    operator fun RowScope.invoke() {
        // The second argument is the icon's accessibility description.
        Icon(
            Icons.Filled.ContentCopy,
            "复制",
            modifier = Modifier.size(20.dp),
            tint = if (hasSelection) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
        )
        Spacer(modifier = Modifier.width(4.dp))
        Text(
            "复制选中",
            style = MaterialTheme.typography.bodyMedium,
            color = if (hasSelection) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f),
        )
    }
}
