/*
 * Steps a countdown once: if it is above zero, it waits one second and then writes back one less.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal suspend fun registerCountdownTick(countdownState: MutableState<Int>) {
    if (readCountdown(countdownState) > 0) {
        delay(1000)
        writeCountdown(countdownState, readCountdown(countdownState) - 1)
    }
}
