/*
 * A shared stateless callback whose invoke does nothing at all.
 */
package com.teltera.net.ui.user

internal object EmptyReportDialogAction1 : () -> Unit {
    override fun invoke() {}
}
