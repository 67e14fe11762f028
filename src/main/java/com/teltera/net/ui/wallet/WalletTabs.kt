/*
 * Emits two Tab composables with no layout of their own, so the caller's scope decides how they
 * are arranged.
 */
package com.teltera.net.ui.wallet

import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State

/**
 * 交易记录 / 消费记录 标签，选中项由 [selectedTab] 决定。
 */
@Composable
internal fun WalletTabs(
    selectedTab: State<Int>,
    viewModel: WalletViewModel,
) {
    // A tab is selected only when the value is 0 or 1, so any other value leaves both tabs
    // unselected.
    Tab(
        selected = selectedTab.value == 0,
        onClick = SelectFirstTab(viewModel),
        text = { Text("交易记录") }
    )
    Tab(
        selected = selectedTab.value == 1,
        onClick = SelectSecondTab(viewModel),
        text = { Text("消费记录") }
    )
}
