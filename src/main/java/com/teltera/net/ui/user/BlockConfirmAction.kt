/*
 * Hides the block confirmation, then calls viewModel.toggleBlock; the flag is cleared first, so it
 * stays cleared even if that call throws.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class BlockConfirmAction(
    private val viewModel: UserProfileViewModel,
    private val showBlockConfirm: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        showBlockConfirm.value = false
        viewModel.toggleBlock()
    }
}
