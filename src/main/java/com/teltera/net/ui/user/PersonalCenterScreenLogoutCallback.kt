/*
 * Function object that forwards each call straight to the wrapped onLogout.
 */
package com.teltera.net.ui.user

internal class PersonalCenterScreenLogoutCallback(
    private val onLogout: () -> Unit
) : () -> Unit {

    override fun invoke() {
        onLogout()
    }

}
