/*
 * Callable object that writes each string it receives into a shared nullable state holder.
 */
package com.teltera.net.ui.post

import androidx.compose.runtime.MutableState

internal class FullScreenImageHandler(
    private val fullScreenImage: MutableState<String?>
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        fullScreenImage.value = it
    }
}
