package com.teltera.net.ui.home

// Default click handler that does nothing.
internal object MatchingButtonsSectionNoOp : () -> Unit {
    /**
     * Ignores the click; as an object, every use shares one instance.
     */
    override fun invoke() = Unit
}
