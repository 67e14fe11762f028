/*
 * Function object with no arguments whose invoke does nothing when called.
 */
package com.teltera.net.ui.user

internal object PersonalCenterScreenNoOpAction5 : () -> Unit {
    override fun invoke() {}
}
