/*
 * As a () -> Unit it can serve as an onClick; each call passes the preview state and true to
 * setShowAvatarPreview.
 */
package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

internal class UserProfileAvatarPreviewOpenSecond(
    private val showAvatarPreview: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        setShowAvatarPreview(showAvatarPreview, true)
    }
}
