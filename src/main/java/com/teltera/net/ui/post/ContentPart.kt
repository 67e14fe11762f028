/*
 * Describes one piece of content, either text or an image referenced by imageIndex.
 */
package com.teltera.net.ui.post

internal data class ContentPart(val type: ContentType, val text: String = "", val imageIndex: Int? = null)
