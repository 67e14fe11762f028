/*
 * Composable lambda that shows a fixed message as text in the theme's error color.
 */
package com.teltera.net.ui.auth

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class RegisterPasswordErrorText(
    private val message: String
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(message, color = MaterialTheme.colorScheme.error)
    }
}
