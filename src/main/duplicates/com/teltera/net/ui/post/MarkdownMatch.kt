/*
 * Records a span from start to end offsets tagged with its MatchType.
 */
package com.teltera.net.ui.post

internal data class MarkdownMatch(val start: Int, val end: Int, val type: MatchType)
