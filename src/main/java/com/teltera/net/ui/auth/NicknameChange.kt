/*
 * Callback that passes text to setNickname only when it is 50 characters or fewer.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class NicknameChange(private val nickname: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        if (it.length <= 50) {
            setNickname(nickname, it)
        }
    }
}
