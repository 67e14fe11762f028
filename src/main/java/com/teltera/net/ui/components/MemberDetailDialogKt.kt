/*
 * Draws a circular avatar preview whose size follows the width of the enclosing
 * BoxWithConstraints. The class keeps only the nullable URL, and Content reads maxWidth and uses
 * align from its scope receiver, so it can only run inside that scope.
 */
package com.teltera.net.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp

import coil.compose.AsyncImage

// Circular avatar preview: the image when a URL is given, otherwise a placeholder icon
class AvatarPreviewContent(private val avatarUrl: String?) {
    /**
     * As a member extension, Content needs both receivers, e.g. with(preview) { Content() } inside
     * BoxWithConstraints.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        val screenWidth = maxWidth
        // At 80% of width, capped: a 360.dp width gives 288.dp, while 600.dp would give 480.dp and
        // is capped to 400.dp.
        val avatarSize = (screenWidth * 0.8f).coerceAtMost(400.dp)

        // Clip comes before background, so the gray fill and its contents are cut to the circle.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .size(avatarSize)
                .clip(CircleShape)
                .background(Color.DarkGray),
            contentAlignment = Alignment.Center
        ) {
            // An empty string is not null, so it still goes to AsyncImage.
            if (avatarUrl != null) {
                // Crop fills the square box and the circle clip trims the corners.
                AsyncImage(
                    model = avatarUrl,
                    contentDescription = "头像大图",
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // The icon is half the circle, e.g. 144.dp inside a 288.dp avatar.
                Icon(
                    imageVector = Icons.Default.Person,
                    contentDescription = null,
                    modifier = Modifier.size(avatarSize * 0.5f),
                    tint = Color.Gray
                )
            }
        }
    }
}
