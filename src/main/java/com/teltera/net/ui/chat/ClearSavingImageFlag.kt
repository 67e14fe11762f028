/*
 * Resets the shared image-saving flag to false, which ends the saving state.
 */
package com.teltera.net.ui.chat

import androidx.compose.runtime.MutableState

internal suspend fun clearSavingImageFlag(isSavingImage: MutableState<Boolean>) {
    isSavingImage.value = false
}
