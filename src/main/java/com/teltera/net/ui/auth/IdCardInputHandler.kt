/*
 * Accepts ID-card input of up to 18 characters; a longer value is ignored and the previous text
 * stays.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

/** 身份证输入（限长18） */
internal class IdCardInputHandler(
    private val idCard: MutableState<String>
) : (String) -> Unit {
    override fun invoke(it: String) { if (it.length <= 18) idCard.value = it }
}
