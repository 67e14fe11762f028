/*
 * Draws the image string at a given index of a lazy list as an 80 dp cropped thumbnail with 4 dp
 * rounded corners, and passes that same string to the click callback when tapped.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

/** Renders one clickable comment image thumbnail of the image row. */
class CommentItemImage(
    private val items: List<String>,
    private val onImageClick: (String) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, so the lazy list's item count has to match items.size
        // or this throws.
        val imageUrl = items[index]
        AsyncImage(
            model = imageUrl,
            contentDescription = null,
            modifier = Modifier
                .size(80.dp)
                .clip(RoundedCornerShape(4.dp))
                .clickable { onImageClick(imageUrl) },
            contentScale = ContentScale.Crop,
        )
    }
}
