/*
 * Stores the tapped image's URL in the caller-owned full-screen image state.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class FullScreenImageSetter(private val fullScreenImage: MutableState<String?>) : (String) -> Unit {
    override fun invoke(imageUrl: String) {
        postDetailSetFullScreenImage(fullScreenImage, imageUrl)
    }
}
