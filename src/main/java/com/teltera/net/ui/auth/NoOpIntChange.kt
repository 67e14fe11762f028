package com.teltera.net.ui.auth

/**
 * Ignores every integer it receives, for callbacks that must exist but do nothing.
 */
private object NoOpIntChange : (Int) -> Unit {
    override fun invoke(p1: Int) = Unit
}
