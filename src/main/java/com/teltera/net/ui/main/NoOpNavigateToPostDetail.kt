/*
 * Takes a Long id, discards it, and performs no navigation.
 */
package com.teltera.net.ui.main

object NoOpNavigateToPostDetail : (Long) -> Unit {
    override fun invoke(id: Long) {}
}
