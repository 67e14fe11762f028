/*
 * Singleton Int callback that ignores its argument and returns Unit.
 */
package com.teltera.net.ui.auth

internal object NoOpIntChange : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}
