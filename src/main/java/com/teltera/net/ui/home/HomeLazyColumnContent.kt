/*
 * Builds the home screen's lazy list as four items in fixed order: announcements, matching
 * buttons, latest members and latest posts. Announcements and the current user are passed down as
 * State holders. The members list, the posts list and the user shown in the members section are
 * read as plain values inside each item's content.
 */
package com.teltera.net.ui.home

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User

internal class HomeLazyColumnContent(
    private val onNavigateToPostDetail: (Long) -> Unit,
    private val announcements: State<List<Post>>,
    private val onNavigateToMarriageMatching: () -> Unit,
    private val onNavigateToGroupMatching: () -> Unit,
    private val onNavigateToMyMatching: () -> Unit,
    private val onNavigateToAuth: () -> Unit,
    private val currentUser: State<User?>,
    private val onNavigateToAllMembers: () -> Unit,
    private val onNavigateToMemberDetail: (Long) -> Unit,
    private val latestMembers: State<List<User>>,
    private val onNavigateToAllPosts: () -> Unit,
    private val latestPosts: State<List<Post>>,
) : (LazyListScope) -> Unit {
    /**
     * Each lazyColumn.item call adds one list entry, and the order of the calls sets the order on
     * screen.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        lazyColumn.item {
            AnnouncementsItem(
                onNavigateToPostDetail = onNavigateToPostDetail,
                announcementsState = announcements
            )
        }
        lazyColumn.item {
            MatchingButtonsItem(
                onNavigateToMarriageMatching = onNavigateToMarriageMatching,
                onNavigateToGroupMatching = onNavigateToGroupMatching,
                onNavigateToMyMatching = onNavigateToMyMatching,
                onNavigateToAuth = onNavigateToAuth,
                currentUserState = currentUser
            )
        }
        lazyColumn.item {
            MembersSection(
                members = latestMembers.value,
                currentUser = currentUser.value,
                onNavigateToAllMembers = onNavigateToAllMembers,
                onNavigateToMemberDetail = remember(onNavigateToMemberDetail) { { memberId: Long -> onNavigateToMemberDetail(memberId) } }
            )
        }
        lazyColumn.item {
            MemberPostsSection(
                posts = latestPosts.value,
                onNavigateToAllPosts = onNavigateToAllPosts,
                onNavigateToPostDetail = onNavigateToPostDetail
            )
        }
    }
}
