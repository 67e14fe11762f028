/*
 * Pairs a position with the marker string to insert at that point.
 */
package com.teltera.net.ui.post

internal data class Insertion(val position: Int, val markers: String)
