/*
 * Writes each edited phone text into the shared phone state, replacing its previous value.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

import kotlin.jvm.internal.Lambda

internal class PhoneChange(
    private val phone: MutableState<String>,
) : Lambda<Unit>(1), Function1<String, Unit> {
    override fun invoke(it: String) {
        phone.value = it
    }
}
