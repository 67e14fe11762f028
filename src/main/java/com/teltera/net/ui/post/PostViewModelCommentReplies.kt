/*
 * Loads the replies to one comment through postRepository inside viewModelScope and publishes them
 * in _commentReplies. _uiState moves from Loading to Idle on success, or to Error with the failure
 * message.
 */
package com.teltera.net.ui.post

import android.util.Log

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

fun PostViewModel.getCommentReplies(commentId: Long) {
    viewModelScope.launch {
        Log.d("PostViewModel", "========== getCommentReplies called ==========")
        Log.d("PostViewModel", "commentId: $commentId")

        _uiState.value = PostUiState.Loading
        postRepository.getCommentReplies(commentId)
            .onSuccess { result ->
                val replies = result ?: emptyList()
                Log.d("PostViewModel", "========== getCommentReplies success ==========")
                Log.d("PostViewModel", "replies.size: ${replies.size}")
                replies.forEach { reply ->
                    Log.d("PostViewModel", "Reply: id=${reply.id}, replyTo=${reply.replyTo}, replyToUserId=${reply.replyToUserId}, content=${reply.content}")
                }
                // Replaces the whole list, including any replies appended earlier by addComment.
                _commentReplies.value = replies
                _uiState.value = PostUiState.Idle
            }
            .onFailure { exception ->
                Log.e("PostViewModel", "getCommentReplies failed: ${exception.message}")
                _uiState.value = PostUiState.Error(exception.message ?: "获取回复失败")
            }
    }
}
