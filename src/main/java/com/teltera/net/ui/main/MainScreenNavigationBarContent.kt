/*
 * Draws one navigation bar item per bottom tab, in list order. It marks an item selected from the
 * current destination and routes clicks through NavItemClickAction. Each icon is built with the
 * shared unread total.
 */
package com.teltera.net.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController

internal class MainScreenNavigationBarContent(
    private val bottomNavItems: List<BottomNavItem>,
    private val currentDestination: NavDestination?,
    private val navController: NavHostController,
    private val totalUnreadCount: Int,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        val iterator: Iterator<BottomNavItem> = bottomNavItems.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            // True when the destination or any graph containing it has this item's route, so a
            // screen nested under a tab's graph keeps that tab selected. A null destination
            // selects nothing.
            val selected = currentDestination?.hierarchy?.any { it.route == item.route } == true
            rowScope.NavigationBarItem(
                selected = selected,
                onClick = NavItemClickAction(navController, item),
                icon = {
                    NavItemIconContent(
                        item = item,
                        totalUnreadCount = totalUnreadCount,
                    )()
                },
                label = { NavItemLabelContent(item)() },
            )
        }
    }
}
