/*
 * Draws the privacy tab's label in bold while the shared tab index is 1, the value
 * SelectPrivacyPolicyTab writes, and in normal weight otherwise.
 */
package com.teltera.net.ui.agreement

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

class PrivacyPolicyTabLabel(val element: MutableIntState) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            "隐私保护协议",
            fontWeight = if (element.intValue == 1) FontWeight.Bold else FontWeight.Normal
        )
    }

}
