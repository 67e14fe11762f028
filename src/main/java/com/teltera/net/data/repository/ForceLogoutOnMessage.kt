/*
 * Resets the saved token and user ID, then emits a force-logout event carrying the given message.
 */
package com.teltera.net.data.repository

import com.teltera.net.GlobalEventManager

internal suspend fun forceLogoutOnMessage(
    repository: ChatRepository,
    message: String
) {
    repository.dataStoreManager.saveToken("")
    repository.dataStoreManager.saveUserId(0)
    GlobalEventManager.emitForceLogout(message)
}
