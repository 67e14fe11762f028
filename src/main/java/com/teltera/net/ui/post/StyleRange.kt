package com.teltera.net.ui.post

/**
 * 样式区间 [start, end)，按起点、再按终点排序（RichTextContent 的各样式列表用 sort() 排序）
 */
data class StyleRange(val start: Int, val end: Int) : Comparable<StyleRange> {
    override fun compareTo(other: StyleRange): Int =
        compareValuesBy(this, other, StyleRange::start, StyleRange::end)
}
