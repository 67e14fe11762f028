/*
 * Holds a single url string, with data-class equality and copy.
 */
package com.teltera.net.data.remote

data class ImageUploadResult(val url: String)
