/*
 * Reads the current announcements from state and shows them in AnnouncementBar. A click on a post
 * becomes navigation by that post's id.
 */
package com.teltera.net.ui.home

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember

import com.teltera.net.data.model.Post

@Composable
internal fun AnnouncementsItem(
    onNavigateToPostDetail: (Long) -> Unit,
    announcementsState: State<List<Post>>
) {
    // Reading value here makes this composable recompose when the announcements state changes.
    val announcements = announcementsState.value

    // Stabilize the lambda for announcements
    AnnouncementBar(
        announcements = announcements,
        onAnnouncementClick = remember(onNavigateToPostDetail) {
            { post: Post -> onNavigateToPostDetail(post.id) }
        }
    )
}
