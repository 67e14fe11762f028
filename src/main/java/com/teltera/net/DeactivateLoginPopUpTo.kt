/*
 * Sets inclusive, so the popUpTo target itself is popped too.
 */
package com.teltera.net

import androidx.navigation.PopUpToBuilder

object DeactivateLoginPopUpTo : (PopUpToBuilder) -> Unit {
    override operator fun invoke(builder: PopUpToBuilder) {
        builder.inclusive = true
    }
}
