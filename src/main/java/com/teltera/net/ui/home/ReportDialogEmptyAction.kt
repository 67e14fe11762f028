/*
 * No-op callback object, whose invoke returns Unit and changes no state.
 */
package com.teltera.net.ui.home

@Suppress("FunctionName")
internal object ReportDialogEmptyAction : () -> Unit {
    override fun invoke() = Unit
}
