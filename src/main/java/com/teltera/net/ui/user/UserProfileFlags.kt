package com.teltera.net.ui.user

import androidx.compose.runtime.MutableState

// Reads and writes of the profile screen's flags, as the profile pieces call them.
internal fun setShowAvatarPreview(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setShowDetail(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun isShowDetail(state: MutableState<Boolean>): Boolean = state.value
internal fun setShowAuthDialog(state: MutableState<Boolean>, value: Boolean) { state.value = value }
