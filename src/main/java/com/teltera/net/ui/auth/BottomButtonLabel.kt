/*
 * Composable content for a button row that shows a small spinner while loading and a bold fixed
 * label otherwise.
 */
package com.teltera.net.ui.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal class BottomButtonLabel(private val isLoading: Boolean) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // isLoading is captured once at construction, so the label only switches when a new
        // instance is built.
        if (isLoading) {
            // The 20.dp size and 2.dp stroke keep the spinner small, and it is drawn in the
            // theme's onPrimary color.
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = MaterialTheme.colorScheme.onPrimary,
                strokeWidth = 2.dp
            )
        } else {
            Text("完成", fontWeight = FontWeight.Bold)
        }
    }
}
