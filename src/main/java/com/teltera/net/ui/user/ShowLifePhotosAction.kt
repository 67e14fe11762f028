/*
 * Hides the menu and sets showLifePhotos to true; both flags are MutableStates passed in by the
 * caller.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

class ShowLifePhotosAction(
    private val menuExpanded: MutableState<Boolean>,
    private val showLifePhotos: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        menuExpanded.value = false
        showLifePhotos.value = true
    }
}
