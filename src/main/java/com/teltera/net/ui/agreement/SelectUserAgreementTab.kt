/*
 * Callback that sets the shared tab index to 0, the user agreement tab.
 */
package com.teltera.net.ui.agreement

import androidx.compose.runtime.MutableIntState

class SelectUserAgreementTab(val element: MutableIntState) : () -> Unit {
    override fun invoke() {
        element.intValue = 0
    }

}
