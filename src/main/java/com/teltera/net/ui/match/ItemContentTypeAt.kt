/*
 * Adapts a per-element content-type function to the index-based form that lazy list builders
 * expect.
 */
package com.teltera.net.ui.match

internal class ItemContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
