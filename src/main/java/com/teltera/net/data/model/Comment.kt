package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 评论数据模型。
 */
data class Comment(
    @SerializedName("id") val id: Long,
    @SerializedName("postId") val postId: Long,
    @SerializedName("userId") val userId: Long,
    @SerializedName("userName") val userName: String?,
    @SerializedName("userAvatar") val userAvatar: String?,
    @SerializedName("content") val content: String,
    @SerializedName("createdAt") val createdAt: String,
    
    // 回复相关字段
    @SerializedName("reply_to") val replyTo: Long? = null,
    @SerializedName("reply_to_user_id") val replyToUserId: Long? = null,
    @SerializedName("reply_to_user_name") val replyToUserName: String? = null,
    
    // 回复评论相关字段
    @SerializedName("reply_to_comment_id") val replyToCommentId: Long? = null,
    @SerializedName("reply_to_comment_user_name") val replyToCommentUserName: String? = null,
    @SerializedName("reply_to_comment_content") val replyToCommentContent: String? = null,
    
    // 评论附加信息
    @SerializedName("images") val images: List<String>? = null,
    @SerializedName("like_count") val likeCount: Int? = null,
    @SerializedName("reply_count") val replyCount: Int? = null,
    
    // 当前用户是否点赞
    @SerializedName("is_liked") val isLiked: Boolean = false
) {
    // 由嵌套的用户信息构建：昵称和头像取自 user
    constructor(
        id: Long,
        post_id: Long,
        user_id: Long,
        content: String,
        create_time: String,
        reply_to: Long? = null,
        reply_to_user_id: Long? = null,
        images: List<String>? = null,
        user: UserInfo? = null,
        reply_to_user_name: String? = null,
        reply_to_comment_id: Long? = null,
        reply_to_comment_user_name: String? = null,
        reply_to_comment_content: String? = null,
        like_count: Int? = null,
        reply_count: Int? = null,
        is_liked: Boolean = false
    ) : this(
        id,
        post_id,
        user_id,
        user?.nickname,
        user?.avatar,
        content,
        create_time,
        reply_to,
        reply_to_user_id,
        reply_to_user_name,
        reply_to_comment_id,
        reply_to_comment_user_name,
        reply_to_comment_content,
        images,
        like_count,
        reply_count,
        is_liked
    )
}
