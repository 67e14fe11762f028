/*
 * Turns a small Markdown subset into a Compose AnnotatedString shown in Text. parseMarkdown
 * rewrites quote and list prefixes, then scans with one regex per MatchType in a fixed priority
 * order, keeping a match only if it overlaps none already kept. Kept matches are sorted and walked
 * once: gaps are copied plain, styled spans lose their markers, and image placeholders are
 * dropped.
 */
package com.teltera.net.ui.post

import android.util.Log
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import java.util.regex.Pattern

/**
 * Markdown渲染组件
 * 支持基本的Markdown语法：
 * - **粗体**
 * - *斜体*
 * - ~~删除线~~
 * - __下划线__
 * - ```代码```
 * - > 引用
 * - - 列表
 * - [IMG:编号] 图片占位符（渲染时省略）
 */
@Composable
fun MarkdownText(
    markdown: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium,
    maxLines: Int = Int.MAX_VALUE,
    overflow: TextOverflow = TextOverflow.Clip
) {
    // Parsing runs in the composable body without caching, so it repeats on every recomposition of
    // MarkdownText.
    Text(
        text = parseMarkdown(markdown),
        modifier = modifier,
        style = style,
        maxLines = maxLines,
        overflow = overflow
    )
}

fun parseMarkdown(text: String): AnnotatedString {
    Log.d("parseMarkdown", "原始文本: '${text}' (长度: ${text.length})")
    val builder = AnnotatedString.Builder()
    
    // 预处理：处理引用和列表
    val lines = text.split("\n")
    // Lines split on "\n" only; a prefix is rewritten only when the line starts exactly with "> "
    // or "- ", so indented markers stay literal.
    val processedLines = mutableListOf<String>()
    
    for (line in lines) {
        when {
            // 引用行
            line.startsWith("> ") -> {
                val content = line.substring(2)
                // The replacement prefix has the same two-character length as the marker, e.g. ">
                // hi" becomes "│ hi".
                processedLines.add("│ $content")  // 用 │ 符号表示引用
            }
            // 列表行
            line.startsWith("- ") -> {
                val content = line.substring(2)
                processedLines.add("• $content")
            }
            else -> {
                processedLines.add(line)
            }
        }
    }
    
    // The regexes use "." without DOTALL, so each marker pair must open and close on one line.
    val processedText = processedLines.joinToString("\n")
    Log.d("parseMarkdown", "处理后文本: '${processedText}' (长度: ${processedText.length})")
    
    // 处理各种markdown语法的正则表达式
    val patterns = listOf(
        // 代码 ```text```
        Pattern.compile("```(.+?)```") to MatchType.CODE,
        // 删除线 ~~text~~
        Pattern.compile("~~(.+?)~~") to MatchType.STRIKETHROUGH,
        // 粗体 **text**
        Pattern.compile("\\*\\*(.+?)\\*\\*") to MatchType.BOLD,
        // 斜体 *text*
        Pattern.compile("\\*(.+?)\\*") to MatchType.ITALIC,
        // 下划线 __text__
        Pattern.compile("__(.+?)__") to MatchType.UNDERLINE,
        // 图片占位符 [IMG:数字]
        Pattern.compile("\\[IMG:(\\d+)\\]") to MatchType.IMAGE
    )
    
    // Earlier patterns win because later candidates are checked against all kept matches: in
    // "**a**" bold 0..5 is kept and the italic candidate "**a*" at 0..4 is skipped.
    val matches = mutableListOf<MarkdownMatch>()
    
    // 找到所有匹配项
    patterns.forEach { (pattern, type) ->
        val matcher = pattern.matcher(processedText)
        while (matcher.find()) {
            // 避免重叠匹配
            val overlaps = matches.any { existing ->
                !(matcher.end() <= existing.start || matcher.start() >= existing.end)
            }
            // Ranges are half-open, so 0..5 and 5..9 both survive while 3..8 against 0..5
            // overlaps.
            if (!overlaps) {
                val matchedText = processedText.substring(matcher.start(), matcher.end())
                Log.d("parseMarkdown", "匹配到: type=$type, text='$matchedText', start=${matcher.start()}, end=${matcher.end()}")
                matches.add(MarkdownMatch(matcher.start(), matcher.end(), type))
            } else {
                val matchedText = processedText.substring(matcher.start(), matcher.end())
                Log.d("parseMarkdown", "跳过重叠匹配: type=$type, text='$matchedText', start=${matcher.start()}, end=${matcher.end()}")
            }
        }
    }
    
    // 按位置排序
    matches.sortBy { it.start }
    
    Log.d("parseMarkdown", "找到 ${matches.size} 个匹配: $matches")
    
    // After sorting by start, non-overlap means each match begins at or after currentIndex, so gap
    // substrings never get a negative range.
    var currentIndex = 0
    
    for (match in matches) {
        // 跳过图片匹配，不在markdown渲染时处理
        if (match.type == MatchType.IMAGE) {
            // A placeholder keeps the text before it but adds nothing itself: "a[IMG:3]b" renders
            // as "ab".
            if (match.start > currentIndex) {
                builder.append(processedText.substring(currentIndex, match.start))
            }
            currentIndex = match.end
            continue
        }
        
        // 添加普通文本
        if (match.start > currentIndex) {
            val normalText = processedText.substring(currentIndex, match.start)
            builder.append(normalText)
        }
        
        // 添加格式化文本
        when (match.type) {
            MatchType.BOLD -> {
                // Fixed offsets strip the markers: "**hi**" at 0..6 gives substring(2, 4) = "hi";
                // the regex needs one inner character, so content is never empty.
                val content = processedText.substring(match.start + 2, match.end - 2)
                Log.d("parseMarkdown", "加粗文本提取: '$content' (从 ${match.start}+2 到 ${match.end}-2)")
                builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // Nested markers were skipped as overlaps, so "**a *b* c**" appends "a *b* c"
                    // in bold with literal asterisks.
                    append(content)
                }
            }
            MatchType.ITALIC -> {
                val content = processedText.substring(match.start + 1, match.end - 1)
                builder.withStyle(SpanStyle(fontStyle = FontStyle.Italic)) {
                    append(content)
                }
            }
            MatchType.STRIKETHROUGH -> {
                val content = processedText.substring(match.start + 2, match.end - 2)
                builder.withStyle(SpanStyle(textDecoration = TextDecoration.LineThrough)) {
                    append(content)
                }
            }
            MatchType.UNDERLINE -> {
                val content = processedText.substring(match.start + 2, match.end - 2)
                builder.withStyle(SpanStyle(textDecoration = TextDecoration.Underline)) {
                    append(content)
                }
            }
            MatchType.CODE -> {
                // Code is scanned first, so in "```**x**```" the bold candidate overlaps and
                // "**x**" shows literally in monospace.
                val content = processedText.substring(match.start + 3, match.end - 3)
                builder.withStyle(
                    SpanStyle(
                        fontFamily = FontFamily.Monospace,
                        background = Color.Gray.copy(alpha = 0.2f)
                    )
                ) {
                    append(content)
                }
            }
            else -> {}
        }
        
        currentIndex = match.end
    }
    
    // 添加剩余的文本
    if (currentIndex < processedText.length) {
        // Empty input yields no matches and nothing here, giving an empty AnnotatedString.
        val remainingText = processedText.substring(currentIndex)
        Log.d("parseMarkdown", "添加剩余文本: '$remainingText' (从 $currentIndex 到 ${processedText.length})")
        builder.append(remainingText)
    }
    
    Log.d("parseMarkdown", "构建的AnnotatedString长度: ${builder.length}")
    return builder.toAnnotatedString()
}

/**
 * Start is inclusive, end exclusive, both indexing the rewritten text and covering the markers.
 */
private data class MarkdownMatch(
    val start: Int,
    val end: Int,
    val type: MatchType
)

private enum class MatchType {
    BOLD, ITALIC, STRIKETHROUGH, UNDERLINE, CODE, IMAGE
}
