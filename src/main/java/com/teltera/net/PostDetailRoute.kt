/*
 * Shows one post's detail screen for the postId argument. To open a comment's replies, it
 * serializes that Comment with Gson to UTF-8 JSON, Base64-encodes the JSON with NO_WRAP and
 * URL-encodes the result. It then appends that to the comment_replies route after postId and the
 * comment's id.
 */
package com.teltera.net

import android.net.Uri
import android.util.Base64
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.google.gson.GsonBuilder
import com.teltera.net.ui.post.PostDetailScreen
import com.teltera.net.ui.post.PostViewModel

/**
 * PostDetailRoute — 文章详情路由
 *
 * 从 navBackStackEntry 提取 postId 参数，
 * 返回时通过 PostViewModel 清除选中的评论。
 */
class PostDetailRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing or non-numeric postId becomes 0L, and that 0 is then placed in the replies
        // route.
        val postId = backStackEntry.arguments?.getString("postId")?.toLongOrNull() ?: 0L
        val postViewModel: PostViewModel = hiltViewModel()

        // Uri.encode is needed because Base64 can emit '/', which would split the route into extra
        // path segments.
        PostDetailScreen(
            postId = postId,
            onBack = {
                navController.popBackStack()
                postViewModel.clearSelectedComment()
            },
            onNavigateToReplies = { comment ->
                val gson = GsonBuilder().create()
                val encoded = Base64.encodeToString(gson.toJson(comment).toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                navController.navigate("comment_replies/$postId/${comment.id}/${Uri.encode(encoded)}")
            },
            onNavigateToAuth = {
                navController.navigate("auth")
            }
        )
    }
}
