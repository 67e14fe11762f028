package com.teltera.net.ui.user

import android.net.Uri
import androidx.compose.foundation.lazy.grid.LazyGridScope

private class LifePhotoGridContent(
    private val allImages: List<LifePhotoCardItem>,
    private val onDeleteUploaded: (String) -> Unit,
    private val onViewImage: (String) -> Unit,
    private val onRemoveSelected: (Uri) -> Unit
) : (LazyGridScope) -> Unit {
    /**
     * Emits one card per allImages entry, in list order. Uploaded cards delete by url and open the
     * viewer, while selected cards only remove their uri.
     */
    override fun invoke(lazyVerticalGrid: LazyGridScope) {
        lazyVerticalGrid.items(
            count = allImages.size,
            contentType = { null }
        ) { index ->
            when (val item = allImages[index]) {
                is LifePhotoCardItem.Uploaded -> {
                    // Read into a local so the remove and click lambdas capture the url string,
                    // not the item.
                    val url = item.url
                    LifePhotoCardItem(
                        url = url,
                        uri = null,
                        isUploaded = true,
                        onRemove = { onDeleteUploaded(url) },
                        onClick = { onViewImage(url) }
                    )
                }
                is LifePhotoCardItem.Selected -> {
                    // These cards are passed isUploaded = false and get no click action.
                    val uri = item.uri
                    LifePhotoCardItem(
                        url = null,
                        uri = uri,
                        isUploaded = false,
                        onRemove = { onRemoveSelected(uri) },
                        onClick = null
                    )
                }
            }
        }
    }
}
