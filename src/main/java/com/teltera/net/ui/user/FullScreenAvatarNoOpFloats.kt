/*
 * Function object that takes two floats and ignores both, so calling it changes nothing.
 */
package com.teltera.net.ui.user

internal object FullScreenAvatarNoOpFloats : (Float, Float) -> Unit {
    override fun invoke(p1: Float, p2: Float) {}
}
