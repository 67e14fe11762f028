/*
 * Function object with no arguments whose invoke does nothing when called.
 */
package com.teltera.net.ui.user

internal object PersonalCenterScreenNoOpAction3 : () -> Unit {
    override fun invoke() {}
}
