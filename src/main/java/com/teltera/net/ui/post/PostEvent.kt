package com.teltera.net.ui.post

/**
 * 帖子页面发给 PostViewModel.onEvent 的事件
 */
sealed class PostEvent {
    /** 回复评论：parentCommentId 为一级评论，repliedUserId 为被回复的用户，replyToCommentId 为被回复的二级评论 */
    data class SubmitCommentReply(
        val postId: Long,
        val parentCommentId: Long,
        val content: String,
        val repliedUserId: Long,
        val replyToCommentId: Long? = null
    ) : PostEvent()
}
