/*
 * Draws the contents of an upload button row: a leading indicator or icon, a 4dp gap, then a label
 * that reflects isUploading.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.UploadButtonLabel(isUploading: Boolean) {
    if (isUploading) {
        // The spinner is tinted onPrimary so it contrasts with a primary-colored background.
        CircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp
        )
    } else {
        // contentDescription is null because the text label beside it already states the action.
        Icon(
            Icons.Default.Add,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
    }
    // The spinner and the icon are both 18dp, so swapping them leaves the label's start position
    // unchanged.
    Spacer(modifier = Modifier.width(4.dp))
    Text(if (isUploading) "上传中..." else "上传")
}
