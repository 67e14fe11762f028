/*
 * Fills a lazy grid with one cell per card and configures each cell by card kind: uploaded cards
 * show a URL with delete and view callbacks, while selected local images show a URI with only a
 * remove callback.
 */
package com.teltera.net.ui.user

import android.net.Uri
import androidx.compose.foundation.lazy.grid.LazyGridScope

private class LifePhotoGridContent(
    private val allImages: List<LifePhotoCardItem>,
    private val onDeleteUploaded: (String) -> Unit,
    private val onViewImage: (String) -> Unit,
    private val onRemoveSelected: (Uri) -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyVerticalGrid: LazyGridScope) {
        lazyVerticalGrid.items(
            count = allImages.size,
            contentType = { null }
        ) { index ->
            when (val item = allImages[index]) {
                is LifePhotoCardItem.Uploaded -> {
                    val url = item.url
                    LifePhotoItem(
                        url = url,
                        imageUri = null,
                        isUploaded = true,
                        onDelete = { onDeleteUploaded(url) },
                        onClick = { onViewImage(url) }
                    )
                }
                is LifePhotoCardItem.Selected -> {
                    val uri = item.uri
                    LifePhotoItem(
                        url = null,
                        imageUri = uri,
                        isUploaded = false,
                        onDelete = { onRemoveSelected(uri) },
                        onClick = null
                    )
                }
            }
        }
    }
}
