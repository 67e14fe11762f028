@file:JvmName("ContentItemKt")

package com.teltera.net.data.model

/**
 * 生成发布请求：内容 + 图片列表（列表为空时传 null）
 */
fun List<ContentItem>.toPublishRequest(
    content: String,
    images: List<String>
): PublishPostRequest = PublishPostRequest(
    content,
    images.ifEmpty { null }
)
