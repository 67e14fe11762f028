/*
 * Wraps each PostService call for posts, comments, likes, image upload, announcements and reports,
 * and turns the reply into a Kotlin Result. Almost every method follows one pattern: call a single
 * endpoint, and treat response code 200 as success. Calls that return an entity also need non-null
 * data. Any other code becomes a failure carrying the server message, or a fixed fallback text if
 * there is none. A thrown exception becomes a failure whose text is a network-error prefix plus
 * the exception message. There are two exceptions to this pattern: getPostReportTypes returns a
 * plain list and caches it in the only mutable field, and reportPost maps each exception type to
 * its own message.
 */
package com.teltera.net.data.repository

import android.util.Log
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.ForwardPostRequest
import com.teltera.net.data.model.PageResponse
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.PostReportRequest
import com.teltera.net.data.model.PublishPostRequest
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.PostService
import javax.inject.Inject

/**
 * Dependencies come in through the constructor by injection; the only state the class keeps itself
 * is the report-type cache below.
 */
class PostRepository @Inject constructor(
    private val postService: PostService,
    private val dataStoreManager: DataStoreManager
) {
    /**
     * Report-type cache, where null means not loaded yet. Only getPostReportTypes sets it, and
     * only with a non-empty list from a 200 reply. Nothing in this class clears it, so it lasts as
     * long as this repository instance.
     */
    private var _postReportTypes: List<String>? = null
    
    /**
     * Defaults fetch the first page of 20; userId is passed through unchanged, including null.
     */
    suspend fun getPosts(page: Int = 1, pageSize: Int = 20, userId: Long? = null): Result<PageResponse<Post>> {
        return try {
            Log.d(TAG, "Fetching posts: page=$page, pageSize=$pageSize, userId=$userId")
            val response = postService.getPosts(page, pageSize, userId = userId)
            Log.d(TAG, "API Response: code=${response.code}, message=${response.message}, data=${response.data}")
            
            // A 200 reply whose data is null still counts as a failure, so callers never get a
            // success without a page.
            if (response.code == 200 && response.data != null) {
                Log.d(TAG, "Successfully fetched posts: ${response.data.items.size} items")
                Result.success(response.data!!)
            } else {
                Log.e(TAG, "Failed to fetch posts: code=${response.code}, message=${response.message}")
                // The server message wins when present; the literal text is only the fallback for
                // a null message.
                Result.failure(Exception(response.message ?: "获取帖子列表失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in getPosts: ${e.message}", e)
            // Only the exception's message is kept, not the exception as cause; a null message is
            // interpolated as the text "null".
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * Same success rule as getPosts (code 200 plus non-null data), but nothing is logged on any
     * path.
     */
    suspend fun getPostDetail(postId: Long): Result<Post> {
        return try {
            val response = postService.getPostDetail(postId)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data!!)
            } else {
                Result.failure(Exception(response.message ?: "获取帖子详情失败"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * Sends the content and image strings exactly as given; this method uploads nothing itself. A
     * null images list is allowed and is logged as a count of 0.
     */
    suspend fun publishPost(content: String, images: List<String>?): Result<Post> {
        return try {
            Log.d(TAG, "Publishing post: content length=${content.length}, images count=${images?.size ?: 0}")
            
            val request = PublishPostRequest(content = content, images = images)
            val response = postService.publishPost(request)
            
            Log.d(TAG, "Publish response: code=${response.code}, message=${response.message}")
            
            if (response.code == 200 && response.data != null) {
                Log.d(TAG, "Post published successfully: id=${response.data.id}")
                Result.success(response.data)
            } else {
                val errorMsg = response.message ?: "发布失败"
                Log.e(TAG, "Publish failed: $errorMsg")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in publishPost: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * Here success depends on the code alone: a 200 with null data becomes success(true), while a
     * 200 carrying false passes through as success(false). The three like/unlike methods below
     * follow the same rule.
     */
    suspend fun likePost(postId: Long): Result<Boolean> {
        return try {
            val response = postService.likePost(postId)
            if (response.code == 200) {
                Result.success(response.data ?: true)
            } else {
                Result.failure(Exception(response.message ?: "点赞失败"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * Mirror of likePost against the unlike endpoint, with its own fallback text.
     */
    suspend fun unlikePost(postId: Long): Result<Boolean> {
        return try {
            val response = postService.unlikePost(postId)
            if (response.code == 200) {
                Result.success(response.data ?: true)
            } else {
                Result.failure(Exception(response.message ?: "取消点赞失败"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * Same code-only success rule as likePost, applied to a comment id.
     */
    suspend fun likeComment(commentId: Long): Result<Boolean> {
        return try {
            val response = postService.likeComment(commentId)
            if (response.code == 200) {
                Result.success(response.data ?: true)
            } else {
                Result.failure(Exception(response.message ?: "评论点赞失败"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * Mirror of likeComment; null data on a 200 is again read as true.
     */
    suspend fun unlikeComment(commentId: Long): Result<Boolean> {
        return try {
            val response = postService.unlikeComment(commentId)
            if (response.code == 200) {
                Result.success(response.data ?: true)
            } else {
                Result.failure(Exception(response.message ?: "取消评论点赞失败"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * Paged like getPosts, with defaults of page 1 and 20 per page; both code 200 and non-null
     * data are required.
     */
    suspend fun getComments(postId: Long, page: Int = 1, pageSize: Int = 20): Result<PageResponse<Comment>> {
        return try {
            val response = postService.getComments(postId, page, pageSize)
            
            Log.d(TAG, "getComments response: code=${response.code}, message=${response.message}, data=${response.data}")
            
            if (response.code == 200 && response.data != null) {
                Log.d(TAG, "Successfully fetched ${response.data.items.size} comments")
                Result.success(response.data)
            } else {
                Log.e(TAG, "Failed to fetch comments: code=${response.code}, message=${response.message}")
                Result.failure(Exception(response.message ?: "获取评论失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in getComments: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * The reply fields all default to null, so calling with only postId and content builds a plain
     * top-level comment.
     */
    suspend fun addComment(
        postId: Long, 
        content: String, 
        replyTo: Long? = null,
        replyToUserId: Long? = null,
        replyToCommentId: Long? = null,
        images: List<String>? = null
    ): Result<Comment> {
        return try {
            Log.d(TAG, "Adding comment to post $postId: content length=${content.length}, images count=${images?.size ?: 0}")
            
            // postId is not part of this body; it is handed to the service as its own argument.
            val request = com.teltera.net.data.model.AddCommentRequest(
                content = content,
                replyTo = replyTo,
                replyToUserId = replyToUserId,
                replyToCommentId = replyToCommentId,
                images = images
            )
            // The created comment returned by the server is what the caller receives, not a
            // locally built copy.
            val response = postService.addComment(postId, request)
            
            Log.d(TAG, "Add comment response: code=${response.code}, message=${response.message}")
            
            if (response.code == 200 && response.data != null) {
                Log.d(TAG, "Comment added successfully: id=${response.data.id}")
                Result.success(response.data)
            } else {
                val errorMsg = response.message ?: "评论失败"
                Log.e(TAG, "Add comment failed: $errorMsg")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in addComment: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * 获取最新帖子
     */
    suspend fun getLatestPosts(limit: Int = 10): Result<List<Post>> {
        return try {
            // Reuses the post-list endpoint with page 1 and limit as the page size, and no userId
            // argument. For example, limit 10 asks for the first 10 posts.
            val response = postService.getPosts(1, limit)
            if (response.code == 200 && response.data != null) {
                // Only the items are returned; the paging data from the PageResponse is dropped.
                Result.success(response.data.items)
            } else {
                Result.failure(Exception(response.message ?: "获取帖子失败"))
            }
        } catch (e: Exception) {
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * 上传图片到 OSS
     * @param images 待上传的图片
     * @return 上传结果，含图片 URL 列表
     */
    suspend fun uploadImages(images: List<String>): Result<com.teltera.net.data.model.ImageUploadResponse> {
        return try {
            Log.d(TAG, "Uploading ${images.size} images to OSS")
            
            // All image strings go in one request, so a single failed reply fails the whole batch
            // with no partial result.
            val request = com.teltera.net.data.model.ImageUploadRequest(images = images)
            val response = postService.uploadImages(request)
            
            Log.d(TAG, "Upload response: code=${response.code}, message=${response.message}")
            
            // Success requires non-null data; the log then reports how many URLs came back, which
            // may differ from images.size.
            if (response.code == 200 && response.data != null) {
                Log.d(TAG, "Successfully uploaded ${response.data.urls.size} images")
                Result.success(response.data)
            } else {
                val errorMsg = response.message ?: "图片上传失败"
                Log.e(TAG, "Failed to upload images: code=${response.code}, message=${response.message}")
                Result.failure(Exception(errorMsg))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in uploadImages: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * 获取评论的所有子回复
     * @param commentId 评论ID
     * @return 子回复列表
     */
    suspend fun getCommentReplies(commentId: Long): Result<List<Comment>> {
        return try {
            // Takes only the comment id and passes no page or size, so the result is whatever
            // items one reply holds.
            val response = postService.getCommentReplies(commentId)
            
            Log.d(TAG, "getCommentReplies response: code=${response.code}, message=${response.message}, data=${response.data}")
            
            if (response.code == 200 && response.data != null) {
                // The page wrapper is unwrapped here, so callers get a bare list of replies.
                val replies = response.data.items
                Log.d(TAG, "Successfully fetched ${replies.size} replies")
                // Writes one debug line per reply with its reply-target fields; for a long thread
                // this adds one log line per item.
                replies.forEach { reply ->
                    Log.d(TAG, "Reply: id=${reply.id}, replyTo=${reply.replyTo}, replyToCommentId=${reply.replyToCommentId}, replyToCommentUserName=${reply.replyToCommentUserName}, replyToCommentContent=${reply.replyToCommentContent}")
                }
                Log.d(TAG, "Successfully fetched ${replies.size} replies")
                Result.success(replies)
            } else {
                Log.e(TAG, "Failed to fetch replies: code=${response.code}, message=${response.message}")
                Result.failure(Exception(response.message ?: "获取回复失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in getCommentReplies: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 删除评论
     * @param postId 帖子ID
     * @param commentId 评论ID
     * @return 删除是否成功
     */
    suspend fun deleteComment(postId: Long, commentId: Long): Result<Boolean> {
        return try {
            // Both ids are passed to the service; the success rule is code-only, the same as
            // likePost.
            val response = postService.deleteComment(postId, commentId)
            
            Log.d(TAG, "deleteComment response: code=${response.code}, message=${response.message}")
            
            if (response.code == 200) {
                Log.d(TAG, "Successfully deleted comment $commentId")
                // Null data on a 200 is taken as a completed delete.
                Result.success(response.data ?: true)
            } else {
                Log.e(TAG, "Failed to delete comment: code=${response.code}, message=${response.message}")
                Result.failure(Exception(response.message ?: "删除评论失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in deleteComment: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 删除帖子
     * @param postId 帖子ID
     * @return 删除是否成功
     */
    suspend fun deletePost(postId: Long): Result<Boolean> {
        return try {
            // Same code-only success rule as deleteComment, keyed by the post id alone.
            val response = postService.deletePost(postId)
            
            Log.d(TAG, "deletePost response: code=${response.code}, message=${response.message}")
            
            if (response.code == 200) {
                Log.d(TAG, "Successfully deleted post $postId")
                Result.success(response.data ?: true)
            } else {
                Log.e(TAG, "Failed to delete post: code=${response.code}, message=${response.message}")
                Result.failure(Exception(response.message ?: "删除帖子失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in deletePost: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    /**
     * 转发帖子
     * @param postId 帖子ID
     * @param content 转发文案
     * @return 服务端返回的帖子
     */
    suspend fun forwardPost(postId: Long, content: String?): Result<Post> {
        return try {
            // content may be null and is placed in the request unchanged.
            val request = ForwardPostRequest(content)
            val response = postService.forwardPost(postId, request)
            
            Log.d(TAG, "forwardPost response: code=${response.code}, message=${response.message}")
            
            // On success the caller gets the post returned by the server for this forward, and it
            // must be non-null.
            if (response.code == 200 && response.data != null) {
                Log.d(TAG, "Successfully forwarded post $postId")
                Result.success(response.data)
            } else {
                Log.e(TAG, "Failed to forward post: code=${response.code}, message=${response.message}")
                Result.failure(Exception(response.message ?: "转发失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in forwardPost: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }

    
    suspend fun getAnnouncements(limit: Int = 3): Result<List<Post>> {
        return try {
            Log.d(TAG, "Fetching announcements: limit=$limit")
            // The limit defaults to 3 and goes straight to the service.
            val response = postService.getAnnouncements(limit)
            
            if (response.code == 200 && response.data != null) {
                Log.d(TAG, "Successfully fetched ${response.data.items.size} announcements")
                // As in getLatestPosts, only the item list is returned.
                Result.success(response.data.items)
            } else {
                Log.e(TAG, "Failed to fetch announcements: code=${response.code}, message=${response.message}")
                Result.failure(Exception(response.message ?: "获取公告失败"))
            }
        } catch (e: Exception) {
            Log.e(TAG, "Exception in getAnnouncements: ${e.message}", e)
            Result.failure(Exception("网络错误: ${e.message}"))
        }
    }
    
    /**
     * Unlike the other methods this one returns a plain list and never a Result: an error code,
     * null data, an empty list or any exception all give an empty list. None of those outcomes is
     * cached, so the next call tries the network again. For example, if the first reply is a list
     * of two types, that list is stored and every later call returns it without a request.
     */
    suspend fun getPostReportTypes(): List<String> {
        if (_postReportTypes != null) return _postReportTypes!!
        return try {
            val response = postService.getPostReportTypes()
            // 仅缓存非空的类型列表
            if (response.code == 200 && !response.data?.types.isNullOrEmpty()) {
                // This branch runs only when data and types are non-null and non-empty, so the !!
                // operators hold here.
                _postReportTypes = response.data!!.types
                response.data!!.types
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            emptyList()
        }
    }
    
    /**
     * A 200 always yields success(true); the reply data is not inspected.
     */
    suspend fun reportPost(postId: Long, reason: String, description: String? = null): Result<Boolean> {
        return try {
            val request = PostReportRequest(reason = reason, description = description)
            // With a suspend Retrofit call, a non-2xx HTTP status is thrown as HttpException, so
            // the code check above only sees bodies that arrived with a 2xx status.
            val response = postService.reportPost(postId, request)
            
            if (response.code == 200) {
                Result.success(true)
            } else {
                Result.failure(Exception(response.message ?: "举报失败"))
            }
        } catch (e: retrofit2.HttpException) {
            // 尝试从响应体解析错误消息
            val errorMessage = try {
                // The error body can be read only once, which is why it is stored in a local
                // before it is parsed. A body that is not valid JSON makes Gson throw, and that
                // lands in the inner catch, which falls back to the status-code text.
                val errorBody = e.response()?.errorBody()?.string()
                if (errorBody != null) {
                    val gson = com.google.gson.Gson()
                    // The body is parsed as a raw ApiResponse only to read its message; a parsed
                    // body with no message still gives the generic fallback.
                    val errorResponse = gson.fromJson(errorBody, com.teltera.net.data.model.ApiResponse::class.java)
                    errorResponse.message ?: "举报失败"
                } else {
                    "举报失败 (${e.code()})"
                }
            } catch (parseException: Exception) {
                // 如果解析失败，使用HTTP状态码信息
                "举报失败 (${e.code()})"
            }
            // Logged without the stack trace; the parsed or fallback text becomes the failure
            // message.
            Log.e(TAG, "reportPost HTTP error: code=${e.code()}, message=$errorMessage")
            Result.failure(Exception(errorMessage))
        } catch (e: java.net.SocketTimeoutException) {
            Log.e(TAG, "reportPost timeout: ${e.message}")
            Result.failure(Exception("请求超时，请检查网络连接"))
        } catch (e: java.net.UnknownHostException) {
            Log.e(TAG, "reportPost unknown host: ${e.message}")
            Result.failure(Exception("无法连接到服务器，请检查网络"))
        } catch (e: java.io.IOException) {
            // Catches any remaining I/O failure, such as a connection reset, after the two more
            // specific cases above.
            Log.e(TAG, "reportPost IO error: ${e.message}", e)
            Result.failure(Exception("网络连接失败，请检查网络设置"))
        } catch (e: Exception) {
            Log.e(TAG, "reportPost unexpected error: ${e.message}", e)
            Result.failure(Exception("举报失败: ${e.message ?: "未知错误"}"))
        }
    }

    companion object {
        /**
         * Log tag shared by every log call in this class.
         */
        private const val TAG = "PostRepository"
    }

}
