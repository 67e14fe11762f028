/*
 * Tells a locally picked photo, held by Uri, apart from an uploaded one held by URL.
 */
package com.teltera.net.ui.user

import android.net.Uri

internal sealed class LifePhotoCardItem {
    data class Selected(val uri: Uri) : LifePhotoCardItem()
    data class Uploaded(val url: String) : LifePhotoCardItem()
}
