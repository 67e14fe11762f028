/*
 * Pops the current back stack entry when the marriage match screen goes back.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class MarriageMatchPopBack(
    private val navController: NavHostController,
) : Function0<Unit> by { navController.popBackStack() }
