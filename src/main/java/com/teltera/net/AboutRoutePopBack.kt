/*
 * Back callback that pops one back stack entry; the Boolean returned by popBackStack is discarded.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class AboutRoutePopBack(
    private val navController: NavHostController,
) : Function0<Unit> by { navController.popBackStack() }
