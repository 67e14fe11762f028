/*
 * Marks the tab at the stored index as selected when invoked.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableIntState

internal class TabSelectAction(private val index: Int, private val selectedTab: MutableIntState) : 
    () -> Unit {
    override fun invoke() {
        selectedTab.intValue = index
    }
}
