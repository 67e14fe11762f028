/*
 * Holds plain text plus StyleRange lists for bold, italic, strikethrough, underline and code
 * spans, each empty by default.
 */
package com.teltera.net.ui.post

data class RichTextContent(
    val text: String,
    val boldRanges: List<StyleRange> = emptyList(),
    val italicRanges: List<StyleRange> = emptyList(),
    val strikeRanges: List<StyleRange> = emptyList(),
    val underlineRanges: List<StyleRange> = emptyList(),
    val codeRanges: List<StyleRange> = emptyList()
)
