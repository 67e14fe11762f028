/*
 * Runs one countdown step: a positive count waits one second and then drops by one, while zero or
 * below returns at once.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

internal class CountdownTick(
    private val countdown: MutableState<Int>,
) {
    suspend operator fun invoke() {
        if (countdown.value > 0) {
            delay(1000)
            countdown.value--
        }
    }
}
