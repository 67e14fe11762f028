/*
 * Callback that forwards a Boolean? choice, null allowed, with its state to setHasCar.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class HasCarChange(private val hasCar: MutableState<Boolean?>) : (Boolean?) -> Unit {
    override fun invoke(b: Boolean?) {
        setHasCar(hasCar, b)
    }
}
