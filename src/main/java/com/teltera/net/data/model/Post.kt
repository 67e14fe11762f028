package com.teltera.net.data.model

import com.google.gson.annotations.SerializedName

/**
 * 帖子相关的数据类
 */

data class Post(
    @SerializedName("id") val id: Long,
    @SerializedName("author_id") val authorId: Long,
    @SerializedName("authorName") val authorName: String?,
    @SerializedName("authorAvatar") val authorAvatar: String?,
    @SerializedName("content") val content: String,
    @SerializedName("image_urls") val images: List<String>? = null,
    @SerializedName("like_count") val likeCount: Int,
    @SerializedName("is_liked") val isLiked: Boolean = false,
    @SerializedName("comment_count") val commentCount: Int = 0,
    @SerializedName("create_time") val createdAt: String,
    // 转发相关字段
    @SerializedName("original_post_id") val originalPostId: Long? = null,
    @SerializedName("forward_count") val forwardCount: Int = 0,
    @SerializedName("original_post") val originalPost: OriginalPostBrief? = null
) {
    // 由接口字段构造，作者名称和头像取自 author
    constructor(
        id: Long,
        author_id: Long,
        content: String,
        image_urls: List<String>?,
        like_count: Int,
        comment_count: Int,
        create_time: String,
        // 可空的作者信息
        author: AuthorInfo?,
        // 是否已点赞，默认false
        is_liked: Boolean = false,
        // 转发相关字段
        original_post_id: Long? = null,
        forward_count: Int = 0,
        original_post: OriginalPostBrief? = null
    ) : this(
        id = id,
        authorId = author_id,
        authorName = author?.nickname,
        authorAvatar = author?.avatar,
        content = content,
        images = image_urls ?: emptyList(),
        likeCount = like_count,
        isLiked = is_liked,
        commentCount = comment_count,
        createdAt = create_time,
        originalPostId = original_post_id,
        forwardCount = forward_count,
        originalPost = original_post
    )
}
