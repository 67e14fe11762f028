/*
 * Zero-argument callback singleton whose invoke does nothing and returns Unit.
 */
package com.teltera.net.ui.match

object MyMatchScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
