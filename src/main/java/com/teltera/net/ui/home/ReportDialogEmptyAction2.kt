/*
 * Second no-op callback object, which also returns Unit without touching any state.
 */
package com.teltera.net.ui.home

@Suppress("FunctionName")
internal object ReportDialogEmptyAction2 : () -> Unit {
    override fun invoke() = Unit
}
