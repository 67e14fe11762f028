/*
 * Returns a dismiss callback that writes false to the menu's expanded state.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

fun BirthYearSelectorDismiss(expandedState: MutableState<Boolean>): () -> Unit {
    return { writeBirthYearSelectorExpanded(expandedState, false) }
}
