/*
 * Callback that passes text to setRealName only when it has 50 characters or fewer, so longer
 * input is dropped.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class RealNameChange(private val realName: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 50) {
            setRealName(realName, it)
        }
    }
}
