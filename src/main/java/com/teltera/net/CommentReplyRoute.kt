/*
 * Renders the reply screen for one comment from the postId, commentId and commentJson arguments of
 * the back-stack entry. It reverses the encoding that PostDetailRoute applies: it URL-decodes
 * commentJson, Base64-decodes it with NO_WRAP, reads the bytes as UTF-8 and parses them with Gson
 * into a Comment. Back pops the stack and then clears the selected comment on the PostViewModel.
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
import com.teltera.net.data.model.Comment
import com.teltera.net.ui.post.CommentReplyScreen
import com.teltera.net.ui.post.PostViewModel

/**
 * CommentReplyRoute — 评论回复路由
 *
 * 从 navBackStackEntry 提取 postId、commentId 参数，
 * 并从 Base64 编码的 JSON 中解析回复目标评论对象。
 */
class CommentReplyRoute(private val navController: NavHostController) {
    @Composable
    operator fun invoke(
        animatedScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // A missing argument, or one that is not a valid Long such as "12a", gives 0L here and for
        // commentId below.
        val postId = backStackEntry.arguments?.getString("postId")?.toLongOrNull() ?: 0L
        val commentId = backStackEntry.arguments?.getString("commentId")?.toLongOrNull() ?: 0L
        val encoded = backStackEntry.arguments?.getString("commentJson")
        val comment = encoded?.let {
            // Any failure in URL decoding, Base64 decoding or JSON parsing becomes a null comment
            // instead of a crash.
            try {
                // Uri.decode restores characters such as '+', '/' and '=' that Base64 output can
                // contain.
                val decoded = Base64.decode(Uri.decode(it), Base64.NO_WRAP)
                val gson = GsonBuilder().create()
                val json = String(decoded, Charsets.UTF_8)
                val deserialized: Comment? = gson.fromJson(json, Comment::class.java)
                deserialized
            } catch (_: Exception) { null }
        }
        val postViewModel: PostViewModel = hiltViewModel()

        CommentReplyScreen(
            postId = postId,
            commentId = commentId,
            replyingToComment = comment,
            onBack = {
                navController.popBackStack()
                postViewModel.clearSelectedComment()
            },
            onNavigateToAuth = {
                navController.navigate("auth")
            }
        )
    }
}
