/*
 * Composable icon for the block menu entry: while isBlocked it shows PersonAdd tinted with the
 * primary color, otherwise PersonRemove tinted with the error color.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.PersonRemove
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal class UserProfileBlockIcon(
    private val isBlocked: Boolean,
) {
    @Composable
    operator fun invoke() {
        Icon(
            if (isBlocked) Icons.Default.PersonAdd else Icons.Default.PersonRemove,
            contentDescription = null,
            tint = if (isBlocked) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error,
        )
    }
}
