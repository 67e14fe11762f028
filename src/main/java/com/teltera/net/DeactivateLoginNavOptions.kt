/*
 * Nav options for the login jump after deactivation: popUpTo id 0, inclusive.
 */
package com.teltera.net

import androidx.navigation.NavOptionsBuilder

object DeactivateLoginNavOptions : (NavOptionsBuilder) -> Unit {
    override operator fun invoke(builder: NavOptionsBuilder) {
        builder.popUpTo(0, DeactivateLoginPopUpTo)
    }
}
