/*
 * Applies the key function to the item at an index; an out-of-range index throws.
 */
package com.teltera.net.ui.user

class OnlineConsultationItemsDefault2(private val key: Function1<Any, Any?>, private val items: List<Any>) : 
    Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
