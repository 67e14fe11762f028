/*
 * Flips the detail state: it reads the current value through isShowDetail and passes the negation
 * to setShowDetail.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class UserProfileDetailToggle(
    private val showDetail: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowDetail(showDetail, !isShowDetail(showDetail))
    }
}
