package com.teltera.net.ui.user

/**
 * Adapter that lets onLogout be passed to logoutWithCallback.
 */
private class PersonalCenterScreenLogoutCallback(
    private val onLogout: () -> Unit
) : () -> Unit {

    override fun invoke() {
        onLogout()
    }

}
