/*
 * Function object that takes a Bitmap and discards it without doing anything.
 */
package com.teltera.net.ui.user

import android.graphics.Bitmap

internal object FullScreenAvatarBitmapReceiver : (Bitmap) -> Unit {

    override fun invoke(p: Bitmap) {}

}
