/*
 * Switches between SMS-code and password login by inverting the shared mode flag.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class ToggleSmsLogin(
    private val isSmsLogin: MutableState<Boolean>,
) {
    operator fun invoke() {
        isSmsLogin.value = !isSmsLogin.value
    }
}
