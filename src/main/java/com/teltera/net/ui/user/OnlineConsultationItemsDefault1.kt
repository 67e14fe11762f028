/*
 * Gives null for every item, whatever its value.
 */
package com.teltera.net.ui.user

object OnlineConsultationItemsDefault1 : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
