package com.teltera.net.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/** Tab label. */
internal class NavItemLabelContent(private val item: BottomNavItem) {
    @Composable
    operator fun invoke() {
        Text(item.label)
    }
}
