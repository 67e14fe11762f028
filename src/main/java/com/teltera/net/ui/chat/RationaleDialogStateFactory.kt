/*
 * Factory that returns a new Compose boolean state, starting at false, on every call, so callers
 * never share an instance.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object RationaleDialogStateFactory : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
