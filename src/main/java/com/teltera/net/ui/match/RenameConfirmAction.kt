/*
 * Click callback that reads the shared name state at click time and passes its trimmed text to the
 * confirm callback.
 */
package com.teltera.net.ui.match

import androidx.compose.runtime.MutableState

internal class RenameConfirmAction(
	private val onConfirm: (String) -> Unit,
	private val name: MutableState<String>,
) : () -> Unit {
	override fun invoke() {
		onConfirm(name.value.trim().toString())
	}
}
