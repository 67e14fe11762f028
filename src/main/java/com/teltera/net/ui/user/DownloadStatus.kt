/*
 * Four download states, from IDLE to a SUCCESS or ERROR result.
 */
package com.teltera.net.ui.user

enum class DownloadStatus { IDLE, DOWNLOADING, SUCCESS, ERROR }
