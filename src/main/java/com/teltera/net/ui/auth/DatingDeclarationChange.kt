/*
 * Callback that forwards every text change, with no length limit, together with its state to
 * setDatingDeclaration.
 */
package com.teltera.net.ui.auth

import androidx.compose.runtime.MutableState

internal class DatingDeclarationChange(private val datingDeclarationText: MutableState<String>) : (String) -> Unit {
    override fun invoke(it: String) {
        setDatingDeclaration(datingDeclarationText, it)
    }
}
