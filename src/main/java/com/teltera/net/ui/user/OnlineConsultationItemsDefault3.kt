/*
 * Applies the content-type function to the item at an index; an out-of-range index throws.
 */
package com.teltera.net.ui.user

class OnlineConsultationItemsDefault3(private val contentType: Function1<Any, Any?>, private val items: List<Any>) : 
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
