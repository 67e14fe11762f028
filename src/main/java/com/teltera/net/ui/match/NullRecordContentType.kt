/*
 * A second function that returns null for any element, the same as NullContentType.
 */
package com.teltera.net.ui.match

internal val NullRecordContentType: (Any?) -> Nothing? = { null }
