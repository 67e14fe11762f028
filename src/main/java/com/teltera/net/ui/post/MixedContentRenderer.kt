/*
 * Renders post text containing [IMG:n] markers as a vertical column of text blocks and images.
 * splitContent scans the string once with a regex and returns an ordered list of text and image
 * parts. RenderMixedContent walks that list, drawing non-blank text through parseMarkdown and
 * using each marker's number as a zero-based index into the images list. A counter caps how many
 * images are drawn, so markers after the cap are dropped.
 */
package com.teltera.net.ui.post

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import java.util.regex.Pattern

/**
 * 图文混排渲染器
 * 解析 [IMG:x] 占位符，将内容按图片位置拆分渲染（默认仅展示一张图）
 */
@Composable
fun MixedContentRenderer(
    content: String,
    images: List<String>? = null,
    modifier: Modifier = Modifier,
    maxLines: Int? = null,
    lineHeight: Float = 1.5f,
    maxImages: Int = 1, // 默认仅展示1张图
    onImageClick: (String) -> Unit = {}
) {
    // A null images list becomes empty, so every marker resolves to nothing and only text is
    // shown.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 解析混排内容
        RenderMixedContent(
            content = content,
            images = images ?: emptyList(),
            maxLines = maxLines,
            lineHeight = lineHeight,
            maxImages = maxImages,
            onImageClick = onImageClick
        )
    }
}

@Composable
private fun RenderMixedContent(
    content: String,
    images: List<String>,
    maxLines: Int?,
    lineHeight: Float,
    maxImages: Int = 1,
    onImageClick: (String) -> Unit = {}
) {
    // 按 [IMG:x] 分割内容
    val parts = splitContent(content)
    // This local counter starts at zero on each composition and counts only images actually drawn.
    // A marker that points past the list therefore does not use up the allowance. For example,
    // with maxImages 1, one image and content "[IMG:3][IMG:0]", the first marker is skipped and
    // the second is shown.
    var imageCount = 0 // 已展示的图片数量

    parts.forEach { part ->
        when (part.type) {
            ContentType.TEXT -> {
                // Blank segments, such as whitespace between two markers, are skipped instead of
                // adding an empty padded Text.
                if (part.text.isNotBlank()) {
                    // 渲染文字
                    val text = parseMarkdown(part.text)
                    // maxLines limits each text segment separately, not the post as a whole.
                    // lineHeight multiplies 16.sp, so the default 1.5 gives 24.sp.
                    if (maxLines != null) {
                        Text(
                            text = text,
                            style = MaterialTheme.typography.bodyMedium,
                            lineHeight = 16.sp * lineHeight,
                            maxLines = maxLines,
                            overflow = TextOverflow.Ellipsis,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                    } else {
                        Text(
                            text = text,
                            style = MaterialTheme.typography.bodyMedium,
                            lineHeight = 16.sp * lineHeight,
                            modifier = Modifier.padding(bottom = 8.dp)
                        )
                    }
                }
            }
            ContentType.IMAGE -> {
                // getOrNull returns null for an out-of-range index instead of throwing, and that
                // image is silently skipped.
                val imageUrl = images.getOrNull(part.imageIndex ?: 0)
                // 最多展示 maxImages 张图
                if (imageUrl != null && imageCount < maxImages) {
                    AsyncImage(
                        model = imageUrl,
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(200.dp) // 固定高度
                            .clip(RoundedCornerShape(8.dp))
                            .clickable { onImageClick(imageUrl) },
                        contentScale = ContentScale.Fit // 适应高度，不裁剪
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    imageCount++
                }
            }
            else -> {
                // 其他类型不渲染
            }
        }
    }
}

/**
 * 分割内容部分
 */
private fun splitContent(content: String): List<ContentPart> {
    val parts = mutableListOf<ContentPart>()
    // Only unsigned decimal digits match, so forms like [IMG:] or [IMG:-1] stay inside the
    // surrounding text.
    val pattern = Pattern.compile("\\[IMG:(\\d+)\\]")
    val matcher = pattern.matcher(content)
    var lastEnd = 0

    while (matcher.find()) {
        // 添加图片前的文字
        if (matcher.start() > lastEnd) {
            parts.add(ContentPart(
                type = ContentType.TEXT,
                text = content.substring(lastEnd, matcher.start())
            ))
        }

        // 添加图片
        val index = matcher.group(1)?.toIntOrNull() ?: 0
        // Digits too large for an Int make toIntOrNull return null, so such a marker falls back to
        // index 0.
        parts.add(ContentPart(
            type = ContentType.IMAGE,
            imageIndex = index
        ))

        // Moving lastEnd past the marker keeps the marker text out of the next segment. Adjacent
        // markers therefore produce no text part between them.
        lastEnd = matcher.end()
    }

    // 添加剩余文字
    if (lastEnd < content.length) {
        parts.add(ContentPart(
            type = ContentType.TEXT,
            text = content.substring(lastEnd)
        ))
    }

    return parts
}
