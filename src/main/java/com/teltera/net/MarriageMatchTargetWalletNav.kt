/*
 * Pushes the wallet route on top of the targeted marriage match screen.
 */
package com.teltera.net

import androidx.navigation.NavHostController

internal class MarriageMatchTargetWalletNav(
    private val navController: NavHostController,
) : Function0<Unit> by { navController.navigate("wallet") }
