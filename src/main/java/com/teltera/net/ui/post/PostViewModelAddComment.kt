/*
 * Submits a new comment or reply through postRepository inside viewModelScope, then merges the
 * returned comment into the view model's state. _uiState is set to Loading first. It then ends as
 * CommentSuccess, or as Error when the repository call fails, returns a null comment, or an
 * exception is thrown while the lists are updated. A reply (replyTo non-null) is appended to
 * _commentReplies. A top-level comment is prepended to _comments and raises the post detail's
 * commentCount by one.
 */
package com.teltera.net.ui.post

import android.util.Log

import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.launch

fun PostViewModel.addComment(
    postId: Long,
    content: String,
    replyTo: Long?,
    replyToUserId: Long?,
    replyToCommentId: Long?,
    images: List<String>
) {
    viewModelScope.launch {
        Log.d("PostViewModel", "========== addComment called ==========")
        Log.d("PostViewModel", "postId: $postId")
        Log.d("PostViewModel", "content: $content")
        Log.d("PostViewModel", "replyTo: $replyTo")
        Log.d("PostViewModel", "replyToUserId: $replyToUserId")
        Log.d("PostViewModel", "replyToCommentId: $replyToCommentId")
        Log.d("PostViewModel", "images: $images")
        Log.d("PostViewModel", "isReply: ${replyTo != null}")

        // Every branch below overwrites this Loading state, so the UI never stays stuck on it
        // after the call returns.
        _uiState.value = PostUiState.Loading
        postRepository.addComment(postId, content, replyTo, replyToUserId, replyToCommentId, images)
            .onSuccess { comment ->
                if (comment != null) {
                    Log.d("PostViewModel", "========== Comment added successfully ==========")
                    Log.d("PostViewModel", "comment.id: ${comment.id}")
                    Log.d("PostViewModel", "comment.postId: ${comment.postId}")
                    Log.d("PostViewModel", "comment.userId: ${comment.userId}")
                    Log.d("PostViewModel", "comment.content: ${comment.content}")
                    Log.d("PostViewModel", "comment.replyTo: ${comment.replyTo}")
                    Log.d("PostViewModel", "comment.replyToUserId: ${comment.replyToUserId}")
                    Log.d("PostViewModel", "comment.replyToUserName: ${comment.replyToUserName}")

                    try {
                        // Only replyTo picks the branch. For example, replyTo = 12 goes to the
                        // replies list even if replyToCommentId is null, while replyTo = null
                        // treats it as a top-level comment.
                        if (replyTo != null) {
                            Log.d("PostViewModel", "Adding reply to _commentReplies list")
                            // Assigning a new list, rather than mutating the old one, is what
                            // makes the flow emit to collectors.
                            _commentReplies.value = _commentReplies.value + comment
                            Log.d("PostViewModel", "_commentReplies.size after add: ${_commentReplies.value.size}")
                        } else {
                            Log.d("PostViewModel", "Adding comment to _comments list")
                            // Newest first: [c5, c4] becomes [new, c5, c4].
                            _comments.value = listOf(comment) + _comments.value
                            // With a null detail, the safe call skips copy and its arguments, so
                            // the value stays null. Otherwise a count of 7 becomes 8.
                            _postDetail.value = _postDetail.value?.copy(
                                commentCount = _postDetail.value!!.commentCount + 1
                            )
                            Log.d("PostViewModel", "_comments.size after add: ${_comments.value.size}")
                        }
                        _uiState.value = PostUiState.CommentSuccess
                    } catch (e: Exception) {
                        Log.e("PostViewModel", "Error adding comment to list", e)
                        // A failure here is reported as an error even though the server already
                        // stored the comment.
                        _uiState.value = PostUiState.Error("添加评论失败: ${e.message}")
                    }
                } else {
                    Log.e("PostViewModel", "Comment response is null")
                    _uiState.value = PostUiState.Error("评论返回为空")
                }
            }
            .onFailure { exception ->
                Log.e("PostViewModel", "Add comment failed: ${exception.message}")
                // Falls back to a fixed message when the exception carries none.
                _uiState.value = PostUiState.Error(exception.message ?: "评论失败")
            }
    }
}
