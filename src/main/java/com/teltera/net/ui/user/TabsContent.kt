/*
 * Renders one tab per title; a tab click stores its index in the shared state, which drives both
 * the selected flag and the bold title.
 */
package com.teltera.net.ui.user

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

internal class TabsContent(private val tabs: List<String>, private val selectedTab: MutableIntState) {
    @Composable
    operator fun invoke() {
        // Each tab's click action is remembered per index, so recomposition reuses it.
        tabs.forEachIndexed { index, title ->
            Tab(
                selected = selectedTab.intValue == index,
                onClick = remember(index) { TabSelectAction(index, selectedTab) },
                text = { 
                    TabTitle(title, index, selectedTab)()
                }
            )
        }
    }
}
