/*
 * Lists the two kinds of content part: plain text and images.
 */
package com.teltera.net.ui.post

internal enum class ContentType { TEXT, IMAGE }
