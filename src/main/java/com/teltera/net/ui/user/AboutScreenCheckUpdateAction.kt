/*
 * Click action that asks the version view model to check for an update.
 */
package com.teltera.net.ui.user

internal class AboutScreenCheckUpdateAction(
    private val viewModel: AppVersionViewModel
) : () -> Unit {
    override fun invoke() = viewModel.checkUpdate()
}
