/*
 * Shared stateless (Long) -> Unit that ignores the id it is given and returns Unit.
 */
package com.teltera.net.ui.user

object NoOpLongAction : (Long) -> Unit {
    override fun invoke(id: Long) = Unit
}
