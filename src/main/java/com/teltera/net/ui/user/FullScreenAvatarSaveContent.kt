/*
 * Composable for the content of the save button: a small white spinner while isLoading is true,
 * and a white check icon otherwise.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun FullScreenAvatarSaveContent(isLoading: Boolean) {
    // Only one of the two is emitted per composition, so flipping isLoading swaps them on the next
    // recomposition.
    if (isLoading) {
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = Color.White,
            strokeWidth = 2.dp
        )
    } else {
        // The content description 保存 (save) is what accessibility services read out for this icon.
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "保存",
            tint = Color.White
        )
    }
}
