/*
 * Forwards an image click to handleImageClick together with the state that holds the full-screen
 * image model.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

internal class ImageClickHandler(
    private val fullScreenImageModel: MutableState<String?>,
) : (String) -> Unit {
    override fun invoke(imageModel: String) {
        handleImageClick(fullScreenImageModel, imageModel)
    }
}
