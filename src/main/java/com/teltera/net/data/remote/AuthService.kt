package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.BirthYearResponse
import com.teltera.net.data.model.CertifyIdResponse
import com.teltera.net.data.model.CertifyRequest
import com.teltera.net.data.model.ChangePasswordRequest
import com.teltera.net.data.model.CompleteProfileRequest
import com.teltera.net.data.model.LoginRequest
import com.teltera.net.data.model.LoginResponse
import com.teltera.net.data.model.ProfileOptions
import com.teltera.net.data.model.RealNameAuthRequest
import com.teltera.net.data.model.RealNamePaymentStatus
import com.teltera.net.data.model.RegisterRequest
import com.teltera.net.data.model.SmsCodeRequest
import com.teltera.net.data.model.UpdateProfileRequest
import com.teltera.net.data.model.User
import com.teltera.net.data.model.VerifyRealNameRequest
import com.teltera.net.data.model.VerifyRealNameResponse
import com.teltera.net.data.model.WeChatCheckBindRequest
import com.teltera.net.data.model.WeChatCheckBindResponse
import com.teltera.net.data.model.WeChatLoginRequest
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * 认证相关 API 接口
 */
interface AuthService {

    /**
     * 发送验证码
     * POST /api/auth/send-sms
     */
    @POST("/api/auth/send-sms")
    suspend fun sendSmsCode(@Body request: SmsCodeRequest): ApiResponse<Any>

    /**
     * 用户注册
     * POST /api/user/register
     */
    @POST("/api/user/register")
    suspend fun register(@Body request: RegisterRequest): ApiResponse<User>

    /**
     * 用户登录
     * POST /api/user/login
     */
    @POST("/api/user/login")
    suspend fun login(@Body request: LoginRequest): ApiResponse<LoginResponse>

    /**
     * 获取当前用户信息
     * GET /api/user/profile
     */
    @GET("/api/user/profile")
    suspend fun getCurrentUser(): ApiResponse<User>

    /**
     * 注销账号
     * POST /api/user/deactivate
     */
    @POST("/api/user/deactivate")
    suspend fun deactivateAccount(@Body smsCode: String): ApiResponse<Any>

    /**
     * 微信登录
     * POST /api/user/wechat-login
     */
    @POST("/api/user/wechat-login")
    suspend fun wechatLogin(@Body request: WeChatLoginRequest): ApiResponse<LoginResponse>

    /**
     * 微信登录检查绑定
     * POST /api/user/wechat-check-bind
     */
    @POST("/api/user/wechat-check-bind")
    suspend fun wechatCheckBind(@Body request: WeChatCheckBindRequest): ApiResponse<WeChatCheckBindResponse>

    /**
     * 获取出生年份列表
     * GET /api/user/profile/birth-years
     */
    @GET("/api/user/profile/birth-years")
    suspend fun getBirthYears(): ApiResponse<BirthYearResponse>

    /**
     * 获取资料选项
     * GET /api/user/profile/options
     */
    @GET("/api/user/profile/options")
    suspend fun getProfileOptions(): ApiResponse<ProfileOptions>

    /**
     * 完善用户信息
     * POST /api/user/complete-profile
     */
    @POST("/api/user/complete-profile")
    suspend fun completeProfile(@Body request: CompleteProfileRequest): ApiResponse<User>

    /**
     * 更新用户资料
     * PUT /api/user/profile
     */
    @PUT("/api/user/profile")
    suspend fun updateUserProfile(@Body request: UpdateProfileRequest): ApiResponse<User>

    /**
     * 修改密码
     * PUT /api/user/password
     */
    @PUT("/api/user/password")
    suspend fun changePassword(@Body request: ChangePasswordRequest): ApiResponse<Boolean>

    /**
     * 确认实名认证
     * POST /api/user/real-name-auth
     */
    @POST("/api/user/real-name-auth")
    suspend fun submitRealNameAuth(@Body request: RealNameAuthRequest): ApiResponse<Boolean>

    /**
     * 获取认证ID
     * POST /api/user/real-name/certify
     */
    @POST("/api/user/real-name/certify")
    suspend fun getCertifyId(@Body request: CertifyRequest): ApiResponse<CertifyIdResponse>

    /**
     * 验证认证结果
     * POST /api/user/real-name/verify
     */
    @POST("/api/user/real-name/verify")
    suspend fun verifyRealName(@Body request: VerifyRealNameRequest): ApiResponse<VerifyRealNameResponse>

    /**
     * 检查实名认证支付状态
     * GET /api/user/real-name/payment-status
     */
    @GET("/api/user/real-name/payment-status")
    suspend fun checkRealNamePaymentStatus(): ApiResponse<RealNamePaymentStatus>
}
