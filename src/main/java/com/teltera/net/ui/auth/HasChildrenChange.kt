/*
 * Callback that forwards a nullable Boolean choice together with its held state to setHasChildren.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class HasChildrenChange(private val hasChildren: MutableState<Boolean?>) : (Boolean?) -> Unit {
    override fun invoke(b: Boolean?) {
        setHasChildren(hasChildren, b)
    }
}
