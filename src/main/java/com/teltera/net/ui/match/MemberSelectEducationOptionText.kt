/*
 * Composable label that shows the option string as plain Text, with no styling or state.
 */
package com.teltera.net.ui.match

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class MemberSelectEducationOptionText(
    private val option: String,
) {
    @Composable
    operator fun invoke() {
        Text(text = option)
    }
}
