/*
 * Holds a photo either as an uploaded URL or as a locally selected Uri.
 */
package com.teltera.net.ui.user

import android.net.Uri

sealed class LifePhotoItem {
    data class Uploaded(val url: String) : LifePhotoItem()
    data class Selected(val uri: Uri) : LifePhotoItem()
}
