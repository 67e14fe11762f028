/*
 * Text-change handler that writes each edited nickname into the shared newNickname state.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class PersonalCenterScreenNicknameChange(
    private val newNickname: MutableState<String>
) : (String) -> Unit {

    override fun invoke(nickname: String) {
        newNickname.value = nickname
    }

}
