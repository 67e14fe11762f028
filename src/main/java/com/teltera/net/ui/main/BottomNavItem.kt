/*
 * Closed set of bottom navigation destinations, with each singleton pairing a route string with
 * its icon and display label.
 */
package com.teltera.net.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Person
import androidx.compose.ui.graphics.vector.ImageVector

sealed class BottomNavItem(
    val route: String,
    val icon: ImageVector,
    val label: String
) {
    /**
     * Because the class is sealed, a when over BottomNavItem can cover these four objects without
     * an else branch.
     */
    object Home : BottomNavItem("home", Icons.Default.Home, "首页")
    object Community : BottomNavItem("community", Icons.Default.Home, "社区")
    object Messages : BottomNavItem("messages", Icons.Default.Email, "消息")
    object Profile : BottomNavItem("profile", Icons.Default.Person, "我的")
}
