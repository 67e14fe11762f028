/*
 * Builds the five entries of the user profile's dropdown menu, in this order: follow or unfollow,
 * view posts, life photos, report and block. Each entry pairs a label, a leading icon and a click
 * action object, and every action is given menuExpanded along with the state or callback it
 * drives. The follow and block entries switch their label and icon on isFollowed and isBlocked.
 * The follow, posts and report actions are built anew on each recomposition, so they capture the
 * current flags, view model and member.
 */
package com.teltera.net.ui.user

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Article
import androidx.compose.material.icons.filled.PhotoLibrary
import androidx.compose.material.icons.filled.Report
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.teltera.net.data.model.User

internal class UserProfileMenuContent(
    private val isFollowed: Boolean,
    private val viewModel: UserProfileViewModel,
    private val menuExpanded: MutableState<Boolean>,
    private val showUnfollowConfirm: MutableState<Boolean>,
    private val onNavigateToUserPosts: (Long) -> Unit,
    private val member: User,
    private val showLifePhotos: MutableState<Boolean>,
    private val isBlocked: Boolean,
    private val showBlockConfirm: MutableState<Boolean>,
) {
    @Composable
    operator fun invoke(`$this$DropdownMenu`: ColumnScope) {
        DropdownMenuItem(
            text = { FollowLabel(isFollowed)() },
            onClick = FollowOrUnfollowAction(isFollowed, viewModel, menuExpanded, showUnfollowConfirm),
            leadingIcon = { FollowIcon(isFollowed)() },
        )
        // The posts action gets the member and a navigation callback that takes a Long.
        DropdownMenuItem(
            text = { Text("查看帖子") },
            onClick = NavigateToUserPostsAction(onNavigateToUserPosts, member, menuExpanded),
            leadingIcon = { Icon(Icons.Default.Article, contentDescription = null) },
        )
        // remember with no keys creates this action once and reuses that instance on later
        // recompositions, so it keeps the state objects from the first composition.
        DropdownMenuItem(
            text = { Text("生活照") },
            onClick = remember { ShowLifePhotosAction(menuExpanded, showLifePhotos) },
            leadingIcon = { Icon(Icons.Default.PhotoLibrary, contentDescription = null) },
        )
        // Report goes straight to the view model, with no confirmation state.
        DropdownMenuItem(
            text = { Text("举报") },
            onClick = ReportAction(viewModel, menuExpanded),
            leadingIcon = { Icon(Icons.Default.Report, contentDescription = null) },
        )
        // The same keyless remember applies here, and the action holds only menuExpanded and
        // showBlockConfirm, while the label and icon are rebuilt from isBlocked.
        DropdownMenuItem(
            text = { BlockLabel(isBlocked)() },
            onClick = remember { BlockAction(menuExpanded, showBlockConfirm) },
            leadingIcon = { UserProfileBlockIcon(isBlocked)() },
        )
    }
}
