/*
 * Accepts name input of up to 20 characters; a longer value is ignored and the previous name
 * stays.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

/** 姓名输入（限长20） */
internal class RealNameInputHandler(
    private val realName: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) { if (it.length <= 20) realName.value = it }
}
