/*
 * Shared callback that does nothing, for parameters that require a () -> Unit.
 */
package com.teltera.net.ui.match

internal object MarriageMatchScreenNoOp : () -> Unit {
    override fun invoke() {
    }
}
