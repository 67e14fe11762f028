package com.teltera.net.ui.user

import com.teltera.net.data.model.AppInfoResponse

/**
 * isChecking becomes true once a check finishes, whatever its outcome.
 */
data class AppVersionState(
    val isLoading: Boolean = false,
    val errorMessage: String? = null,
    val isChecking: Boolean = false,
    val latestInfo: AppInfoResponse? = null,
    val hasUpdate: Boolean = false,
    val isDownloading: Boolean = false
)
