package com.teltera.net.data.repository

import com.teltera.net.GlobalEventManager

internal suspend fun handleSocketClose(
    repository: ChatRepository,
    code: Int?,
    message: String
) {
    // Code 1004 wipes all stored data; any other code only clears the session.
    if (code == 1004) {
        repository.dataStoreManager.clearAll()
    } else {
        repository.dataStoreManager.saveToken("")
        repository.dataStoreManager.saveUserId(0)
    }
    // Emitted after either branch, so stored data is already cleared when listeners react.
    GlobalEventManager.emitForceLogout(message)
}
