/*
 * Draws the upload button's row content: an 18 dp spinner with the uploading label while
 * isUploading is true, otherwise an 18 dp add icon with the upload label.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.unit.dp

/**
 * 上传按钮内容（图标 + 文字）
 */
private class UploadButtonContent(private val isUploading: Boolean) {
    @androidx.compose.runtime.Composable
    fun androidx.compose.foundation.layout.RowScope.invoke() {
        if (isUploading) {
            androidx.compose.material3.CircularProgressIndicator(
                modifier = androidx.compose.ui.Modifier.size(18.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
        } else {
            androidx.compose.material3.Icon(
                imageVector = Icons.Default.Add,
                contentDescription = null,
                modifier = androidx.compose.ui.Modifier.size(18.dp)
            )
        }
        // Both leading elements are 18 dp, so the label starts 22 dp in either state.
        androidx.compose.foundation.layout.Spacer(androidx.compose.ui.Modifier.width(4.dp))
        androidx.compose.material3.Text(if (isUploading) "上传中..." else "上传")
    }
}
