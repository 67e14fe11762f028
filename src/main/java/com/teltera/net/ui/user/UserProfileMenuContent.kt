package com.teltera.net.ui.user

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.teltera.net.data.model.User

/**
 * Menu body for the profile dropdown. The isFollowed and isBlocked flags are fixed at
 * construction, so labels and icons change only when a new instance is built.
 */
internal class UserProfileMenuContent(
    private val isFollowed: Boolean,
    private val viewModel: UserProfileViewModel,
    private val menuExpanded: MutableState<Boolean>,
    private val showUnfollowConfirm: MutableState<Boolean>,
    private val onNavigateToUserPosts: (Long) -> Unit,
    private val member: User?,
    private val showLifePhotos: MutableState<Boolean>,
    private val isBlocked: Boolean,
    private val showBlockConfirm: MutableState<Boolean>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(`$this$DropdownMenu`: ColumnScope) {
        DropdownMenuItem(
            text = UserProfileFollowLabel(isFollowed),
            onClick = UserProfileFollowClick(isFollowed, viewModel, menuExpanded, showUnfollowConfirm),
            leadingIcon = UserProfileFollowIcon(isFollowed),
        )
        DropdownMenuItem(
            text = UserProfileScreenSingletons.`lambda$627040462`,
            onClick = UserProfileUserPostsClick(onNavigateToUserPosts, member, menuExpanded),
            leadingIcon = UserProfileScreenSingletons.`lambda$964035812`,
        )
        DropdownMenuItem(
            text = UserProfileScreenSingletons.`lambda$545379596`,
            onClick = remember { UserProfileLifePhotosClick(menuExpanded, showLifePhotos) },
            leadingIcon = UserProfileScreenSingletons.`lambda$799118347`,
        )
        DropdownMenuItem(
            text = UserProfileScreenSingletons.`lambda$629156617`,
            onClick = UserProfileMenuDismissAction(viewModel, menuExpanded),
            leadingIcon = UserProfileScreenSingletons.`lambda$1967081392`,
        )
        DropdownMenuItem(
            text = UserProfileBlockLabel(isBlocked),
            onClick = remember { UserProfileBlockClick(menuExpanded, showBlockConfirm) },
            leadingIcon = UserProfileBlockIcon(isBlocked),
        )
    }
}
