/*
 * A function object that returns a new MutableState set to false each time it is called, so it can
 * serve as a state initializer.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

internal object NotificationPromptHandledInitializer : () -> MutableState<Boolean> {
    override fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
