/*
 * Renders the footer of an agreement screen: two status labels showing whether each document has
 * been scrolled to its end, a hint line, and reject and accept buttons. It only reads the two
 * MutableState flags and never writes them, so the caller owns updating them. bothRead is passed
 * in rather than derived here from the two flags, so the caller must keep it consistent with them.
 */
package com.teltera.net.ui.agreement

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun AgreementActions(
    bothRead: Boolean,
    hasScrolledToBottomUser: MutableState<Boolean>,
    hasScrolledToBottomPrivacy: MutableState<Boolean>,
    isLoading: Boolean,
    onReject: () -> Unit,
    onAccept: () -> Unit
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // Each label shows a check mark in a fixed color once its flag is true, otherwise an open
        // circle in the theme's onSurfaceVariant color; reading .value here makes this composable
        // recompose when either flag changes.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            Text(
                text = if (hasScrolledToBottomUser.value) "✓ 用户协议" else "○ 用户协议",
                color = if (hasScrolledToBottomUser.value)
                    Color(0xFF4CAF50) else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
            Text(
                text = if (hasScrolledToBottomPrivacy.value) "✓ 隐私保护协议" else "○ 隐私保护协议",
                color = if (hasScrolledToBottomPrivacy.value)
                    Color(0xFF4CAF50) else MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Spacer(modifier = Modifier.height(12.dp))
        // The hint text and color switch on bothRead alone, so they can disagree with the labels
        // above if the caller passes a value that does not match both flags.
        Text(
            if (bothRead) "已完成阅读，请选择是否同意" else "请先分别阅读并滚动查看两份协议完整内容",
            modifier = Modifier.fillMaxWidth(),
            color = if (bothRead) MaterialTheme.colorScheme.primary
            else MaterialTheme.colorScheme.error.copy(0.7f),
            style = MaterialTheme.typography.bodySmall
        )
        Spacer(modifier = Modifier.height(12.dp))

        // Both buttons use weight(1f), so they split the row width equally after the 12 dp gap.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // Reject stays enabled whenever nothing is loading, even before either document is
            // read.
            OutlinedButton(
                onClick = onReject,
                modifier = Modifier.weight(1f),
                enabled = !isLoading,
                shape = RoundedCornerShape(8.dp)
            ) {
                Text("暂不使用")
            }
            // Accept needs bothRead and no loading; with bothRead true and isLoading true it stays
            // disabled, so it cannot be clicked again while loading.
            Button(
                onClick = onAccept,
                modifier = Modifier.weight(1f),
                enabled = bothRead && !isLoading,
                shape = RoundedCornerShape(8.dp)
            ) {
                Text("我已阅读并同意")
            }
        }
    }
}
