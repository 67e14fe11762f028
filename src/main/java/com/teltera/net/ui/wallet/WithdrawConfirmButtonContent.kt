/*
 * Chooses the confirm button's content from the submitting flag: a small spinner while a
 * withdrawal is being submitted, otherwise the bold confirm label.
 */
package com.teltera.net.ui.wallet

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun RowScope.WithdrawConfirmButtonContent(isSubmitting: Boolean) {
    if (isSubmitting) {
        // Sized to 16 dp so it fits the button row.
        CircularProgressIndicator(modifier = Modifier.size(16.dp))
    } else {
        Text("确认提现", fontWeight = FontWeight.Bold)
    }
}
