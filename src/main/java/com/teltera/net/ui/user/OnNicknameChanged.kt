/*
 * Nickname callback: passes the held state and each new string to setNickname.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class OnNicknameChanged(
    private val nicknameState: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) {
        setNickname(nicknameState, it)
    }
}
