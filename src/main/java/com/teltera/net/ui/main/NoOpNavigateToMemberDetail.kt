/*
 * Callback accepting a Long id that is ignored completely.
 */
package com.teltera.net.ui.main

object NoOpNavigateToMemberDetail : (Long) -> Unit {
    override fun invoke(id: Long) {}
}
