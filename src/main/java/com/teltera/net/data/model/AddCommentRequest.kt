/*
 * Request body for adding a comment, serialized by Gson; the property replyTo is sent as
 * parent_id, and callers may leave out the two defaulted fields.
 */
package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

data class AddCommentRequest(
    @SerializedName("content")
    val content: String,
    
    // 支持二楼回复：指定父评论 ID
    @SerializedName("parent_id")
    val replyTo: Long?,
    
    // @功能：指定回复的用户 ID
    @SerializedName("reply_to_user_id")
    val replyToUserId: Long?,
    
    // @功能：指定回复的评论 ID
    @SerializedName("reply_to_comment_id")
    val replyToCommentId: Long? = null,
    
    // 评论图片数组
    @SerializedName("images")
    val images: List<String>? = null
)
