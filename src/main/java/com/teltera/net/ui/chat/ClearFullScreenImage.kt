/*
 * A callable that clears the shared full-screen image model by setting it to null.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

class ClearFullScreenImage(private val fullScreenImageModel: MutableState<String?>) : () -> Unit {
    override fun invoke() {
        fullScreenImageModel.value = null
    }
}
