/*
 * Builds a lazy-list content block that adds one clickable row per announcement post, each row
 * showing a one-line title and then a small arrow icon. The function draws nothing by itself. It
 * returns a LazyListScope lambda, and the rows are added only when a lazy list runs that lambda.
 */
package com.teltera.net.ui.home

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.teltera.net.data.model.Post

/**
 * An empty announcements list adds no items. The callback receives the whole post, not only its
 * id, so the caller chooses what to act on.
 */
internal fun AnnouncementRowContent(
    announcements: List<Post>,
    onAnnouncementClick: (Post) -> Unit,
    accentColor: Color
): (LazyListScope.() -> Unit) = {
    items(announcements) { announcement ->
        Row(
            modifier = Modifier
                .clickable { onAnnouncementClick(announcement) }
                .padding(vertical = 2.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The title comes from the post content. It is capped at 220dp and one line, so a long
            // title ends in an ellipsis and does not push the arrow aside.
            Text(
                text = getAnnouncementTitle(announcement.content),
                modifier = Modifier.widthIn(min = 0.dp, max = 220.dp),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            // This arrow is decorative and has no content description. Its tint is the accent
            // color at 60% opacity.
            Icon(
                imageVector = Icons.Default.KeyboardArrowRight,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = accentColor.copy(alpha = 0.6f)
            )
        }
    }
}
