/*
 * Edits and shows post text whose styling is kept outside the string, as index ranges for bold,
 * italic, strikethrough, underline and inline code. RichTextField holds a remembered
 * TextFieldValue and rebuilds its AnnotatedString from a RichTextContent. After each edit it moves
 * the style ranges by diffing the old and new text, then hands the updated content back through
 * onContentChange. The toggle, heading, quote, list and clear functions each take a content plus a
 * selection or cursor and return a copy, which the caller feeds back into the field. toMarkdown
 * turns the ranges into inline markers, while parseFormattedText and FormattedText read back only
 * the ** bold form.
 */
package com.teltera.net.ui.post

import android.util.Log
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle

/**
 * 富文本输入框 - 支持加粗/斜体等样式
 */
@Composable
fun RichTextField(
    content: RichTextContent,
    onContentChange: (RichTextContent) -> Unit,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium,
    onSelectionChange: (TextRange) -> Unit = {}
) {
    Log.d(
        "RichTextField",
        "Rendering: text='${content.text}', boldRanges=${content.boldRanges.size}, italicRanges=${content.italicRanges.size}"
    )

    // This is rebuilt on every recomposition, but only the value from the first composition seeds
    // the remembered state below. Later changes reach the field through the effects and
    // onValueChange.
    val annotatedString = buildAnnotatedStringWithStyles(
        text = content.text,
        boldRanges = content.boldRanges,
        italicRanges = content.italicRanges,
        strikeRanges = content.strikeRanges,
        underlineRanges = content.underlineRanges,
        codeRanges = content.codeRanges
    )

    // 使用 remember 缓存 TextFieldValue，避免每次重组都重新创建
    var textFieldValue by remember {
        // The initial cursor sits at the end of the text. Because remember has no keys, new
        // content passed in later does not reset this state by itself; the two effects below
        // handle that.
        mutableStateOf(
            TextFieldValue(
                annotatedString = annotatedString,
                selection = TextRange(annotatedString.text.length)
            )
        )
    }

    // 外部文本变化时同步到输入框，光标越界时移到末尾
    LaunchedEffect(content.text) {
        Log.d("RichTextField", "LaunchedEffect triggered: content.text='${content.text}'")
        // Equal text is the normal case after the field's own edit comes back through
        // onContentChange, because onValueChange has already set textFieldValue.
        if (textFieldValue.text != content.text) {
            // The old selection is kept only if both ends still fit the new text. For example,
            // with the cursor at 5 in "hello" and new text "hi", the cursor moves to 2.
            val newSelection = if (textFieldValue.selection.start <= content.text.length &&
                textFieldValue.selection.end <= content.text.length
            ) {
                textFieldValue.selection
            } else {
                TextRange(content.text.length)
            }
            Log.d("RichTextField", "Updating textFieldValue.text to '${content.text}', selection=$newSelection")
            // No composition is passed here, so any IME composing region is dropped when the text
            // is replaced from outside.
            textFieldValue = TextFieldValue(
                annotatedString = buildAnnotatedStringWithStyles(
                    text = content.text,
                    boldRanges = content.boldRanges,
                    italicRanges = content.italicRanges,
                    strikeRanges = content.strikeRanges,
                    underlineRanges = content.underlineRanges,
                    codeRanges = content.codeRanges
                ),
                selection = newSelection
            )
        }
    }

    // 样式范围变化时重新应用样式，保留当前选区
    LaunchedEffect(
        content.boldRanges,
        content.italicRanges,
        content.strikeRanges,
        content.underlineRanges,
        content.codeRanges
    ) {
        Log.d(
            "RichTextField",
            "Style ranges changed: bold=${content.boldRanges.size}, italic=${content.italicRanges.size}"
        )
        // When the field's text differs from content.text, this effect does nothing and leaves the
        // rebuild to the text effect above, which also applies the ranges.
        if (textFieldValue.text == content.text) {
            // Selection and composition are carried over, so restyling neither moves the cursor
            // nor ends an IME composition in progress. The TextFieldValue constructor would
            // otherwise set composition to null.
            textFieldValue = TextFieldValue(
                annotatedString = buildAnnotatedStringWithStyles(
                    text = content.text,
                    boldRanges = content.boldRanges,
                    italicRanges = content.italicRanges,
                    strikeRanges = content.strikeRanges,
                    underlineRanges = content.underlineRanges,
                    codeRanges = content.codeRanges
                ),
                selection = textFieldValue.selection,
                composition = textFieldValue.composition
            )
        }
    }

    // Selection is reported from an effect rather than from onValueChange. It therefore also fires
    // on first composition, with the cursor at the end, and when the text effect moves the cursor.
    LaunchedEffect(textFieldValue.selection) {
        onSelectionChange(textFieldValue.selection)
    }

    // On each edit the old ranges are diffed onto the new text and the field is restyled at once,
    // so typed text keeps its formatting before the parent responds. onContentChange fires only
    // when the text itself changed; a pure cursor move restyles with the current ranges and does
    // not call it. Both cursorBrush stops use the same primary color, so the cursor is drawn as a
    // solid bar.
    BasicTextField(
        value = textFieldValue,
        onValueChange = { newValue ->
            Log.d(
                "RichTextField",
                "onValueChange: oldText='${textFieldValue.text}', newText='${newValue.text}', content.text='${content.text}'"
            )
            // 编辑后的值不带样式，按平移后的范围重新应用
            val newContent = if (newValue.text != content.text) shiftStylesForEdit(content, newValue.text) else content
            textFieldValue = newValue.copy(
                annotatedString = buildAnnotatedStringWithStyles(
                    text = newValue.text,
                    boldRanges = newContent.boldRanges,
                    italicRanges = newContent.italicRanges,
                    strikeRanges = newContent.strikeRanges,
                    underlineRanges = newContent.underlineRanges,
                    codeRanges = newContent.codeRanges
                )
            )
            if (newValue.text != content.text) {
                Log.d(
                    "RichTextField",
                    "Updating content text from '${content.text}' to '${newValue.text}', boldRanges=${newContent.boldRanges}"
                )
                // 使用新的 value 的 text，样式范围按编辑位置平移
                onContentChange(newContent)
            }
        },
        modifier = modifier,
        textStyle = textStyle,
        cursorBrush = Brush.horizontalGradient(
            listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
        )
    )
}

/**
 * 构建带样式的 AnnotatedString
 */
private fun buildAnnotatedStringWithStyles(
    text: String,
    boldRanges: List<StyleRange>,
    italicRanges: List<StyleRange>,
    strikeRanges: List<StyleRange>,
    underlineRanges: List<StyleRange>,
    codeRanges: List<StyleRange>
): AnnotatedString {
    // Categories are applied in a fixed order. A range that fails isValidRange is skipped
    // silently, so ranges that no longer fit the text simply don't render.
    return buildAnnotatedString {
        append(text)
        
        // 应用加粗样式
        boldRanges.forEach { range ->
            if (isValidRange(range, text.length)) {
                addStyle(
                    style = SpanStyle(fontWeight = FontWeight.Bold),
                    start = range.start,
                    end = range.end
                )
            }
        }
        
        // 应用斜体样式
        italicRanges.forEach { range ->
            if (isValidRange(range, text.length)) {
                addStyle(
                    style = SpanStyle(fontStyle = FontStyle.Italic),
                    start = range.start,
                    end = range.end
                )
            }
        }

        // 应用删除线
        strikeRanges.forEach { range ->
            if (isValidRange(range, text.length)) {
                addStyle(
                    style = SpanStyle(textDecoration = TextDecoration.LineThrough),
                    start = range.start,
                    end = range.end
                )
            }
        }

        // 应用下划线
        underlineRanges.forEach { range ->
            if (isValidRange(range, text.length)) {
                addStyle(
                    style = SpanStyle(textDecoration = TextDecoration.Underline),
                    start = range.start,
                    end = range.end
                )
            }
        }

        // 应用行内代码
        codeRanges.forEach { range ->
            if (isValidRange(range, text.length)) {
                // Inline code uses the monospace family over a gray background at 20% opacity.
                addStyle(
                    style = SpanStyle(
                        fontFamily = androidx.compose.ui.text.font.FontFamily.Monospace,
                        background = androidx.compose.ui.graphics.Color.Gray.copy(alpha = 0.2f)
                    ),
                    start = range.start,
                    end = range.end
                )
            }
        }
    }
}

/**
 * 检查范围是否有效
 */
private fun isValidRange(range: StyleRange, textLength: Int): Boolean {
    // Ranges are half-open [start, end). For text length 5, [0,5) passes, while [3,3), [4,2) and
    // [4,6) fail.
    return range.start >= 0 && range.end <= textLength && range.start < range.end
}

/**
 * 文本在 [at, oldEnd) 处被替换后，平移所有样式范围
 */
private fun shiftStyles(content: RichTextContent, newText: String, at: Int, oldEnd: Int): RichTextContent {
    // [at, oldEnd) is the replaced span in old-text coordinates, and delta is the change in
    // length. Deleting "bc" from "abcdef" gives at=1, oldEnd=3, delta=-2.
    val delta = newText.length - content.text.length
    // Positions before the edit stay put, positions at or after oldEnd move by delta, and
    // positions strictly inside the replaced span collapse to at. For a pure insertion (at ==
    // oldEnd), a position equal to at counts as after, so a range ending at the cursor grows: bold
    // [2,5) with 2 characters inserted at 5 becomes [2,7).
    fun map(p: Int) = if (p < at) p else if (p >= oldEnd) p + delta else at
    // Collapsed ranges are dropped. With the deletion above, [1,3) maps to [1,1) and disappears,
    // while [2,5) becomes [1,3).
    fun shift(ranges: List<StyleRange>) =
        ranges.map { StyleRange(start = map(it.start), end = map(it.end)) }.filter { it.start < it.end }
    return content.copy(
        text = newText,
        boldRanges = shift(content.boldRanges),
        italicRanges = shift(content.italicRanges),
        strikeRanges = shift(content.strikeRanges),
        underlineRanges = shift(content.underlineRanges),
        codeRanges = shift(content.codeRanges)
    )
}

/**
 * 比较新旧文本的公共前后缀，找出编辑位置后平移样式范围
 */
internal fun shiftStylesForEdit(content: RichTextContent, newText: String): RichTextContent {
    // The changed region is whatever lies between the longest common prefix and the longest common
    // suffix of the old and new text.
    val oldText = content.text
    val common = minOf(oldText.length, newText.length)
    var prefix = 0
    while (prefix < common && oldText[prefix] == newText[prefix]) prefix++
    var suffix = 0
    // The suffix is capped at common - prefix, so it never overlaps the prefix in the shorter
    // string. For "hello" to "helllo" the prefix is 4, the cap 1 and the suffix 1, so shiftStyles
    // sees an insertion at 4 with oldEnd 4. Because the prefix is matched greedily, an edit inside
    // a run of equal characters is placed at its latest possible position.
    while (suffix < common - prefix &&
        oldText[oldText.length - 1 - suffix] == newText[newText.length - 1 - suffix]
    ) suffix++
    return shiftStyles(content, newText, prefix, oldText.length - suffix)
}

/**
 * 切换加粗样式
 */
fun toggleBold(content: RichTextContent, selection: TextRange): RichTextContent {
    Log.d("RichTextField", "toggleBold called with selection: $selection, text length: ${content.text.length}")
    Log.d("RichTextField", "Current bold ranges: ${content.boldRanges}")
    
    // Since a collapsed selection changes nothing, toggleHeading on an empty line leaves the
    // content as it is.
    if (selection.start == selection.end) {
        Log.d("RichTextField", "No selection, returning unchanged")
        return content
    }
    
    // 确保范围在文本长度内
    val safeRange = StyleRange(
        start = minOf(selection.start, content.text.length),
        end = minOf(selection.end, content.text.length)
    )
    
    Log.d("RichTextField", "Safe range: $safeRange")
    
    // Both ends were clamped first, so a selection from 2 to 10 on 5 characters becomes [2,5).
    // Only an exact match on both ends counts as already bold. Toggling [0,3) inside bold [0,5)
    // adds a second, overlapping range rather than un-bolding part of the first.
    val existingBold = content.boldRanges.find { 
        it.start == safeRange.start && it.end == safeRange.end 
    }
    
    val newBoldRanges = if (existingBold != null) {
        Log.d("RichTextField", "Removing bold at $safeRange")
        // 已有加粗，取消加粗
        content.boldRanges.toMutableList().apply { 
            remove(existingBold) 
        }
    } else {
        Log.d("RichTextField", "Adding bold at $safeRange")
        // 添加加粗
        content.boldRanges.toMutableList().apply { 
            add(safeRange) 
            // sort() uses StyleRange's own Comparable ordering. A range is added only when no
            // range with the same ends exists, so this path never adds a duplicate.
            sort()
        }
    }
    
    Log.d("RichTextField", "After toggle, bold ranges: $newBoldRanges")
    return content.copy(boldRanges = newBoldRanges)
}

/**
 * 切换斜体样式
 */
fun toggleItalic(content: RichTextContent, selection: TextRange): RichTextContent {
    // Unlike toggleBold, the selection is not clamped to the text length. A range past the end is
    // stored as given and skipped by isValidRange when rendered or exported.
    if (selection.start == selection.end) return content
    
    val range = StyleRange(selection.start, selection.end)
    val existing = content.italicRanges.find { 
        it.start == range.start && it.end == range.end 
    }
    
    return if (existing != null) {
        content.copy(italicRanges = content.italicRanges.toMutableList().apply { remove(existing) })
    } else {
        content.copy(italicRanges = content.italicRanges.toMutableList().apply { 
            add(range)
            sort()
        })
    }
}

/**
 * This uses the same exact-match toggle as toggleItalic, on strikeRanges. It is rendered as a
 * line-through and exported as ~~ markers.
 */
fun toggleStrikethrough(content: RichTextContent, selection: TextRange): RichTextContent {
    if (selection.start == selection.end) return content

    val range = StyleRange(selection.start, selection.end)
    val existing = content.strikeRanges.find { it.start == range.start && it.end == range.end }
    return if (existing != null) {
        content.copy(strikeRanges = content.strikeRanges.toMutableList().apply { remove(existing) })
    } else {
        content.copy(strikeRanges = content.strikeRanges.toMutableList().apply {
            add(range)
            sort()
        })
    }
}

/**
 * This uses the same exact-match toggle, on underlineRanges. It is exported as __ markers.
 */
fun toggleUnderline(content: RichTextContent, selection: TextRange): RichTextContent {
    if (selection.start == selection.end) return content

    val range = StyleRange(selection.start, selection.end)
    val existing = content.underlineRanges.find { it.start == range.start && it.end == range.end }
    return if (existing != null) {
        content.copy(underlineRanges = content.underlineRanges.toMutableList().apply { remove(existing) })
    } else {
        content.copy(underlineRanges = content.underlineRanges.toMutableList().apply {
            add(range)
            sort()
        })
    }
}

/**
 * This uses the same exact-match toggle, on codeRanges. It is exported wrapped in triple
 * backticks.
 */
fun toggleCode(content: RichTextContent, selection: TextRange): RichTextContent {
    if (selection.start == selection.end) return content

    val range = StyleRange(selection.start, selection.end)
    val existing = content.codeRanges.find { it.start == range.start && it.end == range.end }
    return if (existing != null) {
        content.copy(codeRanges = content.codeRanges.toMutableList().apply { remove(existing) })
    } else {
        content.copy(codeRanges = content.codeRanges.toMutableList().apply {
            add(range)
            sort()
        })
    }
}

fun toggleQuote(content: RichTextContent, cursorPosition: Int): RichTextContent {
    // cursorPosition must lie in 0..text.length, or substring throws. This always inserts "> " at
    // the cursor and never removes one. Style ranges at or after the cursor are moved by the 2 added
    // characters.
    val before = content.text.substring(0, cursorPosition)
    val after = content.text.substring(cursorPosition)
    // Passing at equal to oldEnd makes this a pure 2-character insertion, so a range ending
    // exactly at the cursor also grows. Bold [0,3) with the cursor at 3 becomes [0,5) and covers
    // the "> ".
    return shiftStyles(content, before + "> " + after, cursorPosition, cursorPosition)
}

fun insertList(content: RichTextContent, cursorPosition: Int): RichTextContent {
    // Same bounds rule as toggleQuote. "- " is always inserted at the cursor, and style ranges are
    // shifted the same way.
    val before = content.text.substring(0, cursorPosition)
    val after = content.text.substring(cursorPosition)
    // As in toggleQuote, a range ending exactly at the cursor grows to cover the inserted "- ".
    return shiftStyles(content, before + "- " + after, cursorPosition, cursorPosition)
}

/**
 * 切换标题：把选区所在的整行加粗或取消加粗（渲染器没有标题语法，标题以整行加粗呈现）
 */
fun toggleHeading(content: RichTextContent, selection: TextRange): RichTextContent {
    val text = content.text
    // lastIndexOf searches backward from just before the selection start; a result of -1 (no
    // newline before it, or a start of 0) plus 1 gives 0. In "ab\ncd\nef" with the cursor at 4,
    // lineStart is 3 and lineEnd is 5, the next newline.
    val lineStart = text.lastIndexOf('\n', minOf(selection.min, text.length) - 1) + 1
    // A selection over several lines spans from the first line's start to the last line's end.
    // With no later newline, the line runs to the end of the text.
    val lineEnd = text.indexOf('\n', minOf(selection.max, text.length)).let { if (it < 0) text.length else it }
    // Bold is removed only when this exact line span is already a single bold range, because
    // toggleBold matches both ends.
    return toggleBold(content, TextRange(lineStart, lineEnd))
}

/**
 * 清除格式：去掉与选区相交的所有样式区间
 */
fun clearFormatting(content: RichTextContent, selection: TextRange): RichTextContent {
    // A collapsed selection clears nothing.
    if (selection.collapsed) return content
    // A range is kept only if it lies wholly outside the selection, so any overlap removes the
    // whole range, including its parts outside. For selection [3,6), bold [0,4) is removed while
    // [6,9) is kept.
    val keep: (StyleRange) -> Boolean = { it.end <= selection.min || it.start >= selection.max }
    return content.copy(
        boldRanges = content.boldRanges.filter(keep),
        italicRanges = content.italicRanges.filter(keep),
        strikeRanges = content.strikeRanges.filter(keep),
        underlineRanges = content.underlineRanges.filter(keep),
        codeRanges = content.codeRanges.filter(keep)
    )
}

/**
 * 渲染格式化文本（用于已发布内容）
 * 支持 **文本** 格式的加粗语法
 */
@Composable
fun FormattedText(
    text: String,
    modifier: Modifier = Modifier,
    style: TextStyle = MaterialTheme.typography.bodyMedium
) {
    // Only ** bold is interpreted. The other markers toMarkdown writes (*, ~~, __, ```) show up as
    // literal characters.
    Text(
        text = parseFormattedText(text),
        modifier = modifier,
        style = style
    )
}

/**
 * 解析包含 **文本** 格式的字符串
 */
fun parseFormattedText(text: String): AnnotatedString {
    return buildAnnotatedString {
        var currentIndex = 0
        // The inner group needs at least one non-asterisk character, so "****" and "**a*b**" are
        // not matched and stay literal.
        val matches = Regex("\\*\\*([^*]+)\\*\\*").findAll(text).toList()
        
        if (matches.isEmpty()) {
            append(text)
        } else {
            // Matches come in order and don't overlap, so the plain text between them is appended
            // in sequence and the ** markers themselves are dropped.
            matches.forEach { match ->
                // 添加匹配前的普通文本
                if (match.range.first > currentIndex) {
                    append(text.substring(currentIndex, match.range.first))
                }
                
                // 添加加粗文本
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    append(match.groupValues[1])
                }
                
                // range.last is inclusive, so +1 points just past the closing **. In "a **b** c"
                // the match is 2..6, which yields "a ", bold "b", then " c".
                currentIndex = match.range.last + 1
            }
            
            // 添加剩余的普通文本
            if (currentIndex < text.length) {
                append(text.substring(currentIndex))
            }
        }
    }
}

/**
 * 将 RichTextContent 转换为带 Markdown 标记的文本
 */
fun toMarkdown(content: RichTextContent): String {
    val text = content.text
    val textLength = text.length
    android.util.Log.d("toMarkdown", "Original text: '$text' (length: $textLength)")
    android.util.Log.d("toMarkdown", "Bold ranges: ${content.boldRanges}")
    android.util.Log.d("toMarkdown", "Italic ranges: ${content.italicRanges}")

    // Markers go into a copy of the plain text, and every insertion position refers to the
    // original text.
    val markdown = StringBuilder(text)

    // 收集所有需要插入的标记（位置和标记文本）
    val insertions = mutableListOf<Insertion>()

    // Each valid range adds exactly two entries, opening then closing, so openings sit at even
    // indices and closings at odd ones; the sort below depends on this. Invalid ranges add
    // nothing, so their text is exported unmarked.
    content.boldRanges.forEach { range ->
        if (isValidRange(range, textLength)) {
            android.util.Log.d("toMarkdown", "Adding bold at ${range.start}-${range.end}")
            insertions.add(Insertion(range.start, "**"))
            insertions.add(Insertion(range.end, "**"))
        } else {
            android.util.Log.e("toMarkdown", "Invalid bold range: $range, textLength: $textLength")
        }
    }
    
    content.italicRanges.forEach { range ->
        if (isValidRange(range, textLength)) {
            insertions.add(Insertion(range.start, "*"))
            insertions.add(Insertion(range.end, "*"))
        }
    }

    content.strikeRanges.forEach { range ->
        if (isValidRange(range, textLength)) {
            insertions.add(Insertion(range.start, "~~"))
            insertions.add(Insertion(range.end, "~~"))
        }
    }

    content.underlineRanges.forEach { range ->
        if (isValidRange(range, textLength)) {
            insertions.add(Insertion(range.start, "__"))
            insertions.add(Insertion(range.end, "__"))
        }
    }

    content.codeRanges.forEach { range ->
        if (isValidRange(range, textLength)) {
            insertions.add(Insertion(range.start, "```"))
            insertions.add(Insertion(range.end, "```"))
        }
    }

    android.util.Log.d("toMarkdown", "Total insertions: ${insertions.size}")

    // 按位置降序排序，从后往前插入，避免位置偏移问题
    // 同一位置先插入开标记、后插入闭标记，使闭标记落在开标记之前
    val ordered = insertions.withIndex()
        .sortedWith(compareByDescending<IndexedValue<Insertion>> { it.value.position }.thenBy { it.index % 2 })
        .map { it.value }
    // sortedWith is stable, so ties of the same kind keep the order in which they were collected.
    // For "abcd" with bold [0,2) and italic [2,4), the inserts are "*" at 4, "*" at 2, "**" at 2,
    // then "**" at 0, giving "**ab***cd*".
    insertions.clear()
    insertions.addAll(ordered)
    
    android.util.Log.d("toMarkdown", "Sorted insertions (descending): $insertions")

    insertions.forEach { insertion ->
        val position = insertion.position
        val marker = insertion.markers
        android.util.Log.d("toMarkdown", "Inserting '$marker' at position $position (current length: ${markdown.length})")
        if (position >= 0 && position <= markdown.length) {
            // StringBuilder.insert places the marker before the character now at position, which
            // is why a later insert at the same position ends up in front of an earlier one.
            markdown.insert(position, marker)
            android.util.Log.d("toMarkdown", "After insertion: '$markdown'")
        } else {
            android.util.Log.e("toMarkdown", "Invalid insertion position: $position, result length: ${markdown.length}")
        }
    }
    
    val result = markdown.toString()
    android.util.Log.d("toMarkdown", "Final result: '$result'")
    return result
}
