/*
 * Content-type function that returns null for any element, so every row shares one type.
 */
package com.teltera.net.ui.match

internal val NullContentType: (Any?) -> Nothing? = { null }
