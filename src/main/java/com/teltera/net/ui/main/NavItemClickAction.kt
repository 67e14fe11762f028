package com.teltera.net.ui.main

import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController

/**
 * Switches the inner NavHost to a bottom tab, keeping each tab's own back stack across switches.
 */
internal class NavItemClickAction(
    private val navController: NavHostController,
    private val item: BottomNavItem,
) : () -> Unit {
    override fun invoke() {
        navController.navigate(item.route) {
            popUpTo(navController.graph.findStartDestination().id) {
                saveState = true
            }
            launchSingleTop = true
            restoreState = true
        }
    }
}
