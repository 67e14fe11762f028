/*
 * Declares the Retrofit suspend calls for the post feed and everything attached to a post:
 * announcements, detail, report types, publishing, deleting, batch image upload, comments,
 * replies, likes, forwarding and reporting. Every result comes wrapped in ApiResponse, and list
 * calls return a PageResponse. Post-scoped routes carry the post id in the path, while replies and
 * comment likes are addressed by comment id alone. Paths start with a slash, so Retrofit resolves
 * them from the base URL's host root.
 */
package com.teltera.net.data.remote

import com.teltera.net.data.model.AddCommentRequest
import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.ForwardPostRequest
import com.teltera.net.data.model.ImageUploadRequest
import com.teltera.net.data.model.ImageUploadResponse
import com.teltera.net.data.model.PageResponse
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.PostReportRequest
import com.teltera.net.data.model.PostReportTypesResponse
import com.teltera.net.data.model.PublishPostRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PostService {
    /**
     * Kotlin fills in the defaults (page 1, 20 per page, sorted by "time") before Retrofit sees
     * the call. A null keyword or userId drops that query parameter, so getPosts() with no
     * arguments asks for the unfiltered first page.
     */
    @GET("/api/posts")
    suspend fun getPosts(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
        @Query("sort_by") sortBy: String = "time",
        @Query("keyword") keyword: String? = null,
        @Query("user_id") userId: Long? = null,
    ): ApiResponse<PageResponse<Post>>

    @GET("/api/app/announcements")
    suspend fun getAnnouncements(
        @Query("limit") limit: Int = 3
    ): ApiResponse<PageResponse<Post>>

    @GET("/api/posts/{post_id}")
    suspend fun getPostDetail(@Path("post_id") id: Long): ApiResponse<Post>

    @GET("/api/posts/report-types")
    suspend fun getPostReportTypes(): ApiResponse<PostReportTypesResponse>

    @POST("/api/posts")
    suspend fun publishPost(@Body request: PublishPostRequest): ApiResponse<Post>

    @DELETE("/api/posts/{post_id}")
    suspend fun deletePost(@Path("post_id") postId: Long): ApiResponse<Boolean>

    @POST("/api/upload/images")
    suspend fun uploadImages(@Body request: ImageUploadRequest): ApiResponse<ImageUploadResponse>

    @GET("/api/posts/{post_id}/comments")
    suspend fun getComments(
        @Path("post_id") id: Long,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiResponse<PageResponse<Comment>>

    /**
     * Like and unlike share this path and differ only in verb: POST adds the like and DELETE
     * removes it. The comment like pair follows the same pattern.
     */
    @POST("/api/posts/{post_id}/like")
    suspend fun likePost(@Path("post_id") id: Long): ApiResponse<Boolean>

    @DELETE("/api/posts/{post_id}/like")
    suspend fun unlikePost(@Path("post_id") id: Long): ApiResponse<Boolean>

    @POST("/api/posts/{post_id}/comments")
    suspend fun addComment(
        @Path("post_id") id: Long,
        @Body request: AddCommentRequest
    ): ApiResponse<Comment>

    /**
     * Takes no page or page_size, so the server's default paging decides which replies come back.
     */
    @GET("/api/comments/{comment_id}/replies")
    suspend fun getCommentReplies(@Path("comment_id") id: Long): ApiResponse<PageResponse<Comment>>

    @DELETE("/api/posts/{post_id}/comments/{comment_id}")
    suspend fun deleteComment(
        @Path("post_id") postId: Long,
        @Path("comment_id") commentId: Long
    ): ApiResponse<Boolean>

    @POST("/api/comments/{comment_id}/like")
    suspend fun likeComment(@Path("comment_id") id: Long): ApiResponse<Boolean>

    @DELETE("/api/comments/{comment_id}/like")
    suspend fun unlikeComment(@Path("comment_id") id: Long): ApiResponse<Boolean>

    @POST("/api/posts/{post_id}/forward")
    suspend fun forwardPost(
        @Path("post_id") postId: Long,
        @Body request: ForwardPostRequest,
    ): ApiResponse<Post>

    /**
     * The reply payload is an untyped map, so callers must read its keys themselves.
     */
    @POST("/api/posts/{post_id}/report")
    suspend fun reportPost(
        @Path("post_id") postId: Long,
        @Body request: PostReportRequest,
    ): ApiResponse<Map<String, Any>>
}
