/*
 * Calls viewModel.load for the captured userId, always passing true as the second argument.
 */
package com.teltera.net.ui.user

class ReloadUserAction(
    private val viewModel: UserProfileViewModel,
    private val userId: Long
) : () -> Unit {
    override fun invoke() {
        viewModel.load(userId, true)
    }
}
