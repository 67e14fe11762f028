package com.teltera.net.ui.main

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavDestination
import androidx.navigation.NavDestination.Companion.hierarchy
import androidx.navigation.NavHostController

/**
 * Bottom bar row content that adds one NavigationBarItem per entry of bottomNavItems, in list
 * order.
 */
internal class MainScreenNavigationBarContent(
    private val bottomNavItems: List<BottomNavItem>,
    private val currentDestination: NavDestination?,
    private val navController: NavHostController,
    private val totalUnreadCount: Int,
) : (RowScope, Composer, Int) -> Unit {
    override operator fun invoke(rowScope: RowScope, composer: Composer, changed: Int) {
        val dirty: Int
        // When the caller has not said whether rowScope changed, ask the composer and record 4 for
        // changed or 2 for unchanged.
        if ((changed and 14) == 0) {
            dirty = changed or (if (composer.changed(rowScope)) 4 else 2)
        } else {
            dirty = changed
        }
        // Skip the whole body only when the flags show nothing changed and the composer allows
        // skipping.
        if ((dirty and 91) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1700163773,
                    dirty,
                    -1,
                    "com.teltera.net.ui.main.MainScreen.<anonymous>.<anonymous> (MainScreen.kt:131)",
                )
            }
            val iterator: Iterator<BottomNavItem> = bottomNavItems.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                // A tab counts as selected if its route matches the current destination or any
                // parent in its hierarchy; a null destination selects none.
                val selected = currentDestination?.hierarchy?.any { it.route == item.route } == true
                rowScope.NavigationBarItem(
                    selected = selected,
                    onClick = NavItemClickAction(navController, item),
                    icon = composableLambda(
                        composer,
                        -1090391644,
                        true,
                        NavItemIconContent(
                            item = item,
                            totalUnreadCount = totalUnreadCount,
                        ),
                    ),
                    modifier = null,
                    enabled = false,
                    label = composableLambda(composer, 1446147879, true, NavItemLabelContent(item)),
                    alwaysShowLabel = false,
                    colors = null,
                    interactionSource = null,
                    composer,
                    dirty and 14 or 1575936,
                    472,
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
