/*
 * Sealed states a post screen can show: idle, loading, one success object per post action, or an
 * error with a message.
 */
package com.teltera.net.ui.post

sealed class PostUiState {
    object Idle : PostUiState()
    object Loading : PostUiState()
    object PublishSuccess : PostUiState()
    object DeleteSuccess : PostUiState()
    object ForwardSuccess : PostUiState()
    object CommentSuccess : PostUiState()
    object ReportSuccess : PostUiState()
    data class Error(val message: String) : PostUiState()
}
