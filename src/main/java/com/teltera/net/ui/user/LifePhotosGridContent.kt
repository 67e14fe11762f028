/*
 * Fills a lazy grid with one cell per LifePhotoItem. Uploaded entries are shown by URL, with
 * delete and view callbacks. Locally selected entries are shown by Uri, with a remove callback
 * only.
 */
package com.teltera.net.ui.user

import android.net.Uri
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.remember

/**
 * Implementing the function type lets an instance be passed wherever a LazyGridScope content
 * lambda is expected.
 */
internal class LifePhotosGridContent(
    private val allImages: List<LifePhotoItem>,
    private val onDeleteUploaded: (String) -> Unit,
    private val onViewImage: (String) -> Unit,
    private val onRemoveSelected: (Uri) -> Unit
) : (LazyGridScope) -> Unit {
    override fun invoke(lazyVerticalGrid: LazyGridScope) {
        // Each remember is keyed on its callback and item, so the wrapper lambda stays the same
        // until one of them changes. Selected items get a null onClick, so they cannot be opened
        // for viewing.
        lazyVerticalGrid.items(allImages) { item ->
            when (item) {
                is LifePhotoItem.Uploaded -> LifePhotoItem(
                    url = item.url,
                    isUploaded = true,
                    onDelete = remember(onDeleteUploaded, item) { { onDeleteUploaded(item.url) } },
                    onClick = remember(onViewImage, item) { { onViewImage(item.url) } }
                )

                is LifePhotoItem.Selected -> LifePhotoItem(
                    imageUri = item.uri,
                    isUploaded = false,
                    onDelete = remember(onRemoveSelected, item) { { onRemoveSelected(item.uri) } },
                    onClick = null
                )
            }
        }
    }
}
