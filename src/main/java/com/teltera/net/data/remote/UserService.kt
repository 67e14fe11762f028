/*
 * Declares the Retrofit contract for the app's remote calls on profiles, member lists, match
 * questions and invitations, follow, block and report actions, popups, match configuration values
 * and finance. Every method is a suspend function whose HTTP verb, path and parameters come from
 * its annotations, and whose decoded body is wrapped in ApiResponse. The interface holds no state
 * and needs no call order, so each request stands alone.
 */
package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.BirthYearResponse
import com.teltera.net.data.model.ConsumeLog
import com.teltera.net.data.model.CreateMatchQuestionRequest
import com.teltera.net.data.model.CreateOrderRequest
import com.teltera.net.data.model.CreateOrderResponse
import com.teltera.net.data.model.FinanceAsset
import com.teltera.net.data.model.MatchAnswerRequest
import com.teltera.net.data.model.MatchAnswerResponse
import com.teltera.net.data.model.MatchCategory
import com.teltera.net.data.model.MatchGroupSendRequest
import com.teltera.net.data.model.MatchGroupSendResponse
import com.teltera.net.data.model.MatchInvitation
import com.teltera.net.data.model.MatchInvitationAnswerRequest
import com.teltera.net.data.model.MatchInvitationResult
import com.teltera.net.data.model.MatchQuestionsPage
import com.teltera.net.data.model.MatchSendRequest
import com.teltera.net.data.model.MatchSendResponse
import com.teltera.net.data.model.MatchStats
import com.teltera.net.data.model.MyMatchRecord
import com.teltera.net.data.model.PaginatedList
import com.teltera.net.data.model.PopupInfo
import com.teltera.net.data.model.ProfileOptions
import com.teltera.net.data.model.QueryOrderResponse
import com.teltera.net.data.model.RechargeLog
import com.teltera.net.data.model.RechargeRequest
import com.teltera.net.data.model.RechargeResponse
import com.teltera.net.data.model.ReportReasonsResponse
import com.teltera.net.data.model.ReportUserRequest
import com.teltera.net.data.model.UpdateProfileRequest
import com.teltera.net.data.model.User
import com.teltera.net.data.model.WithdrawRequest
import com.teltera.net.data.model.WithdrawResponse

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Retrofit builds the implementation at runtime. Because each method returns the decoded body
 * rather than a Response, a non-2xx status is thrown as an HttpException from the suspend call, so
 * callers must handle exceptions as well as check the ApiResponse contents.
 */
interface UserService {

    /**
     * Takes no id, so the server decides whose profile to return; getUserDetail below fetches any
     * user by id instead.
     */
    @GET("api/user/profile")
    suspend fun getUserProfile(): ApiResponse<User>

    @GET("api/user/{user_id}")
    suspend fun getUserDetail(@Path("user_id") userId: Long): ApiResponse<User>

    /**
     * Returns the resulting User, so callers can refresh local state from the reply without
     * calling getUserProfile again.
     */
    @PUT("api/user/profile")
    suspend fun updateUserProfile(@Body request: UpdateProfileRequest): ApiResponse<User>

    @GET("api/user/profile/options")
    suspend fun getProfileOptions(): ApiResponse<ProfileOptions>

    @GET("api/user/profile/birth-years")
    suspend fun getBirthYears(): ApiResponse<BirthYearResponse>

    /**
     * Kotlin fills in the defaults before Retrofit sees the call, and Retrofit leaves out null
     * query values. So getLatestMembers() sends limit=10&exclude_admin=true with no gender
     * parameter at all.
     */
    @GET("api/users/latest")
    suspend fun getLatestMembers(
        @Query("limit") limit: Int = 10,
        @Query("exclude_admin") excludeAdmin: Boolean = true,
        @Query("gender") gender: String? = null,
    ): ApiResponse<List<User>>

    /**
     * Pages start at 1 with up to 100 users per page. The PaginatedList wrapper lets callers work
     * out whether more pages remain.
     */
    @GET("api/sysadmin2024/users")
    suspend fun getAllUsersForMatch(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 100,
        @Query("exclude_admin") excludeAdmin: Boolean = true,
    ): ApiResponse<PaginatedList<User>>

    @GET("api/user/match/categories")
    suspend fun getMatchCategories(): ApiResponse<List<MatchCategory>>

    /**
     * categoryId has no default, so every call must name a category. Only the paging parameters
     * are optional.
     */
    @GET("api/user/match/questions")
    suspend fun getMatchQuestions(
        @Query("category_id") categoryId: Int,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiResponse<MatchQuestionsPage>

    @POST("api/user/match/answer")
    suspend fun submitMatchAnswer(@Body request: MatchAnswerRequest): ApiResponse<MatchAnswerResponse>

    @POST("api/user/match/group")
    suspend fun sendGroupMatch(@Body request: MatchGroupSendRequest): ApiResponse<MatchGroupSendResponse>

    // 匹配系统 API

    @POST("api/match/send")
    suspend fun sendMatch(@Body request: MatchSendRequest): ApiResponse<MatchSendResponse>

    /**
     * A null status omits the filter entirely, so the server applies its own default rather than
     * receiving an empty value.
     */
    @GET("api/match/invitations")
    suspend fun getMatchInvitations(
        @Query("status") status: String? = null,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiResponse<PaginatedList<MatchInvitation>>

    /**
     * The id in the path picks the invitation and the body carries the answer. Both are needed for
     * one answer.
     */
    @POST("api/match/invitations/{invitation_id}/answer")
    suspend fun answerMatchInvitation(
        @Path("invitation_id") invitationId: Long,
        @Body request: MatchInvitationAnswerRequest,
    ): ApiResponse<MatchInvitationResult>

    /**
     * Map<String, Any> leaves the reply untyped, so callers must cast each value they read.
     */
    @DELETE("api/match/invitations/{invitation_id}")
    suspend fun deleteMatchInvitation(@Path("invitation_id") invitationId: Long): ApiResponse<Map<String, Any>>

    @GET("api/match/my-records")
    suspend fun getMyMatchRecords(
        @Query("status") status: String? = null,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiResponse<PaginatedList<MyMatchRecord>>

    // 关注系统 API

    @POST("api/user/{user_id}/follow")
    suspend fun followUser(@Path("user_id") userId: Long): ApiResponse<Map<String, Any>>

    /**
     * Uses the same path as followUser and differs only by HTTP method. Swapping the annotation
     * would reverse the action.
     */
    @DELETE("api/user/{user_id}/follow")
    suspend fun unfollowUser(@Path("user_id") userId: Long): ApiResponse<Map<String, Any>>

    /**
     * Returns a plain List rather than PaginatedList, so the reply carries no total. Callers can
     * tell the end only when a page comes back short.
     */
    @GET("api/user/following")
    suspend fun getFollowingList(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50,
    ): ApiResponse<List<User>>

    // 消息屏蔽 API

    @GET("api/user/blocked")
    suspend fun getBlockedUsers(): ApiResponse<List<User>>

    /**
     * Pairs with unblockUser on the same path, with POST to block and DELETE to unblock.
     */
    @POST("api/user/{user_id}/block")
    suspend fun blockUser(@Path("user_id") userId: Long): ApiResponse<Map<String, Any>>

    @DELETE("api/user/{user_id}/block")
    suspend fun unblockUser(@Path("user_id") userId: Long): ApiResponse<Map<String, Any>>

    // 举报 API

    @GET("api/user/report-reasons")
    suspend fun getReportReasons(): ApiResponse<ReportReasonsResponse>

    /**
     * The user id goes in the path while the body carries the report details.
     */
    @POST("api/user/{user_id}/report")
    suspend fun reportUser(
        @Path("user_id") userId: Long,
        @Body request: ReportUserRequest,
    ): ApiResponse<Map<String, Any>>

    // 弹窗 API

    @GET("api/user/popups")
    suspend fun getPopups(): ApiResponse<List<PopupInfo>>

    /**
     * Popup ids are Int, unlike the Long ids used for users and invitations.
     */
    @POST("api/user/popups/{popup_id}/viewed")
    suspend fun markPopupViewed(@Path("popup_id") popupId: Int): ApiResponse<Map<String, Any>>

    // 管理出题
    @GET("api/admin/match/questions")
    suspend fun getAdminMatchQuestions(
        @Query("category_id") categoryId: Int? = null,
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 50,
    ): ApiResponse<MatchQuestionsPage>

    /**
     * Posts to the user-scoped questions path, the same path getMatchQuestions reads with GET, not
     * the admin path used for listing.
     */
    @POST("api/user/match/questions")
    suspend fun createMatchQuestion(@Body request: CreateMatchQuestionRequest): ApiResponse<Map<String, Any>>

    // 系统配置
    @GET("api/admin/config/get/match_group_coin_price_per_person")
    suspend fun getMatchGroupCoinPricePerPerson(): ApiResponse<Map<String, Any>>

    /**
     * Fixed-key configuration read, returned as an untyped map.
     */
    @GET("api/admin/config/get/match_group_min_charge")
    suspend fun getMatchGroupMinCharge(): ApiResponse<Map<String, Any>>

    /**
     * For example, getConfig("match_single_coin_price") requests the same URL and differs only in
     * its looser ApiResponse<Any> type.
     */
    @GET("api/admin/config/get/match_single_coin_price")
    suspend fun getMatchSingleCoinPrice(): ApiResponse<Map<String, Any>>

    /**
     * The key is URL-encoded as a path segment, so a key containing "/" is sent as %2F rather than
     * as an extra segment.
     */
    @GET("api/admin/config/get/{key}")
    suspend fun getConfig(@Path("key") key: String): ApiResponse<Any>

    @GET("api/user/match/stats")
    suspend fun getMatchStats(): ApiResponse<MatchStats>

    // 支付相关 API

    @POST("/api/finance/recharge")
    suspend fun recharge(@Body request: RechargeRequest): ApiResponse<RechargeResponse>

    /**
     * Like the other finance paths, this one starts with "/". Retrofit therefore resolves it from
     * the host root and drops any path in the base URL, while the api/... paths above are appended
     * to the base URL.
     */
    @POST("/api/finance/withdraw")
    suspend fun withdraw(@Body request: WithdrawRequest): ApiResponse<WithdrawResponse>

    /**
     * Pages start at 1 with 20 entries each, the same defaults as getRechargeLogs.
     */
    @GET("/api/finance/consume-logs")
    suspend fun getConsumeLogs(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiResponse<PaginatedList<ConsumeLog>>

    @GET("/api/finance/recharge-logs")
    suspend fun getRechargeLogs(
        @Query("page") page: Int = 1,
        @Query("page_size") pageSize: Int = 20,
    ): ApiResponse<PaginatedList<RechargeLog>>

    @GET("/api/finance/asset")
    suspend fun getFinanceAsset(): ApiResponse<FinanceAsset>

    /**
     * orderNo is a String and is URL-encoded into the path.
     */
    @GET("/api/finance/query-order/{order_no}")
    suspend fun queryOrder(@Path("order_no") orderNo: String): ApiResponse<QueryOrderResponse>

    /**
     * Sends the order details in the body and returns the created order as CreateOrderResponse.
     */
    @POST("/api/finance/create-order")
    suspend fun createOrder(@Body request: CreateOrderRequest): ApiResponse<CreateOrderResponse>
}
