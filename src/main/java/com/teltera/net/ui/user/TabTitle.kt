/*
 * Shows a tab title in bold when its index matches the selected tab, otherwise in normal weight.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.text.font.FontWeight

internal class TabTitle(private val title: String, private val index: Int, private val selectedTab: MutableIntState) {
    @Composable
    operator fun invoke() {
        Text(
            text = title,
            fontWeight = if (selectedTab.intValue == index) {
                FontWeight.Bold
            } else {
                FontWeight.Normal
            }
        )
    }
}
