/*
 * Zero-argument click callback that passes the avatar preview state and true to
 * setShowAvatarPreview.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class UserProfileAvatarPreviewOpenFirst(
    private val showAvatarPreview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowAvatarPreview(showAvatarPreview, true)
    }
}
