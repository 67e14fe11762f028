/*
 * Turns HTML into a Compose AnnotatedString in two steps. HtmlCompat parses the markup in legacy
 * mode into an Android Spanned. The Spanned's plain text is then copied, and its bold/italic,
 * underline and strikethrough spans are mapped onto SpanStyles over the same character ranges.
 * Every other span type is dropped, so links or colors survive only as plain text. buildFullHtml
 * is separate: it wraps a fragment in a complete page with an embedded stylesheet for rendering as
 * a whole document.
 */
package com.teltera.net.util

import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.core.text.HtmlCompat

/**
 * HTML 文本解析工具
 * 将 HTML 字符串转换为 Compose AnnotatedString，保留：<br>
 * - <strong> / <b> → 粗体 <br>
 * - <em> / <i> → 斜体 <br>
 * - <u> → 下划线 <br>
 * - 删除线 <br>
 * - <br> → 换行 <br>
 */
fun String.toHtmlAnnotatedString(): AnnotatedString {
    // Legacy mode separates block-level elements such as paragraphs with blank lines, and these
    // become part of the resulting text.
    val spanned = HtmlCompat.fromHtml(this, HtmlCompat.FROM_HTML_MODE_LEGACY)
    return spanned.toAnnotatedString()
}

fun Spanned.toAnnotatedString(): AnnotatedString {
    val builder = AnnotatedString.Builder()
    val text = this.toString()
    // The text is appended once at offset zero, so span offsets from the Spanned index the builder
    // directly.
    builder.append(text)

    // Requesting Any returns every span; filtering by type happens in the when below, and spans of
    // unmatched types fall through unused.
    val spans = this.getSpans(0, text.length, Any::class.java)
    for (span in spans) {
        val start = this.getSpanStart(span)
        val end = this.getSpanEnd(span)
        // Drops spans with a negative start, an end past the text or zero length, e.g. start 5 and
        // end 5.
        if (start < 0 || end > text.length || start >= end) continue

        when (span) {
            is StyleSpan -> {
                // Any other style value, such as Typeface.NORMAL, maps to null and adds nothing.
                val style = when (span.style) {
                    Typeface.BOLD -> SpanStyle(fontWeight = FontWeight.Bold)
                    Typeface.ITALIC -> SpanStyle(fontStyle = FontStyle.Italic)
                    Typeface.BOLD_ITALIC -> SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
                    else -> null
                }
                if (style != null) builder.addStyle(style, start, end)
            }
            is UnderlineSpan -> {
                builder.addStyle(SpanStyle(textDecoration = TextDecoration.Underline), start, end)
            }
            is StrikethroughSpan -> {
                builder.addStyle(SpanStyle(textDecoration = TextDecoration.LineThrough), start, end)
            }
        }
    }

    return builder.toAnnotatedString()
}

/**
 * 将内容包装为完整 HTML（含样式）
 */
fun buildFullHtml(content: String): String {
    // trimIndent strips the shared indentation of the template before the leading newline is
    // joined on; content is inserted after the body tag as given, with no escaping, and the
    // closing tags are appended.
    return "\n" + """
        <!DOCTYPE html>
        <html>
        <head>
            <meta charset="UTF-8">
            <meta name="viewport" content="width=device-width, initial-scale=1.0">
            <style>
                body {
                    font-family: -apple-system, BlinkMacSystemFont, 'Segoe UI', Roboto, sans-serif;
                    margin: 0;
                    padding: 16px;
                    font-size: 15px;
                    line-height: 1.6;
                    color: #333333;
                    background-color: #f5f5f5;
                }
                h2 {
                    color: #E91E63;
                    font-size: 22px;
                    margin-top: 0;
                    margin-bottom: 16px;
                    padding-bottom: 8px;
                    border-bottom: 2px solid #E91E63;
                }
                h3 {
                    color: #E91E63;
                    font-size: 18px;
                    margin-top: 24px;
                    margin-bottom: 12px;
                }
                h4 {
                    color: #424242;
                    font-size: 16px;
                    margin-top: 16px;
                    margin-bottom: 8px;
                }
                p {
                    margin: 8px 0;
                }
                ul {
                    margin: 8px 0;
                    padding-left: 20px;
                }
                li {
                    margin: 4px 0;
                }
                strong {
                    color: #E91E63;
                }
                img {
                    max-width: 100%;
                    height: auto;
                }
            </style>
        </head>
        <body>
    """.trimIndent() + content + "</body>\n</html>"
}
