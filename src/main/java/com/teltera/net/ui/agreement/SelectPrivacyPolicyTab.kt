/*
 * Callback that sets the shared tab index to 1, the privacy tab.
 */
package com.teltera.net.ui.agreement

import androidx.compose.runtime.MutableIntState

class SelectPrivacyPolicyTab(val element: MutableIntState) : () -> Unit {
    override fun invoke() {
        element.intValue = 1
    }

}
