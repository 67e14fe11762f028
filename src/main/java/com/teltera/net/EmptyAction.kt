/*
 * Shared no-argument callback; invoking it does nothing and returns Unit.
 */
package com.teltera.net

object EmptyAction : () -> Unit {
    override fun invoke() = Unit
}
