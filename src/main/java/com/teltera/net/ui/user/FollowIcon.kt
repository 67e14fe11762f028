/*
 * Composable icon showing a filled heart when isFollowed is true and an outlined heart otherwise,
 * fixed at construction.
 */
package com.teltera.net.ui.user

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

class FollowIcon(private val isFollowed: Boolean) {
    @Composable
    operator fun invoke() {
        // A null contentDescription marks the icon as decorative, so accessibility services do not
        // announce it.
        Icon(
            imageVector = if (isFollowed) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
            contentDescription = null
        )
    }
}
