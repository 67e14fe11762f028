/*
 * Row content for the speed question outlined button: an 18 dp question icon, a 4 dp spacer, then
 * a text label, laid out left to right within the button's row.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QuestionAnswer
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class UserProfileSpeedQuestionButtonContent(
    private val isBlocked: Boolean,
) {
    @Composable
    operator fun invoke(`$this$OutlinedButton`: RowScope) {
        Icon(
            Icons.Default.QuestionAnswer,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
        )
        Spacer(modifier = Modifier.width(4.dp))
        // Only the text reacts to isBlocked, reading "blocked" instead of "speed match questions";
        // the icon stays the same and nothing here disables the button.
        Text(if (isBlocked) "已拉黑" else "速配问题")
    }
}
