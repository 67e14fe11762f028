/*
 * Renders the send button's label inside a Row from the shared isUploadingImage flag. When the
 * flag is true it shows a small white progress circle, a 4dp gap and "上传中...". When it is false it
 * shows only "发送".
 */
package com.teltera.net.ui.chat

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Upload button label (发送 / 上传中...)，上传中时前置进度圈。
 */

class UploadButtonLabel(private val isUploadingImage: MutableState<Boolean>) {

    @Composable
    fun RowScope.Content() {
        // The flag is read during composition, so changing it redraws the label.
        if (isUploadingImage.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(16.dp),
                color = Color.White
            )
            Spacer(modifier = Modifier.width(4.dp))
        }
        Text(if (isUploadingImage.value) "上传中..." else "发送")
    }
}
