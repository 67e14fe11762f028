/*
 * Wraps the remote auth and post services in suspend functions that each return a Kotlin Result,
 * turning server error codes, HTTP exceptions and other throwables into failures that carry a
 * user-facing message instead of throwing. The password, SMS and WeChat login paths (and a bound
 * WeChat check) write the session to DataStoreManager: user id, token, phone, nickname, avatar and
 * a password slot. They do this only when the response holds a non-empty effective token and a
 * user. Account deactivation and logout clear that store, and the token, id and phone getters
 * expose its flows directly. Methods differ in what counts as success: some require code 200, some
 * only non-null data, and the payment-status check never fails.
 */
package com.teltera.net.data.repository

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.CertifyIdResponse
import com.teltera.net.data.model.CertifyRequest
import com.teltera.net.data.model.ChangePasswordRequest
import com.teltera.net.data.model.CompleteProfileRequest
import com.teltera.net.data.model.ImageUploadRequest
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
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.AuthService
import com.teltera.net.data.remote.ErrorHandler
import com.teltera.net.data.remote.PostService
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Session values are not cached in memory here; every read and write goes through
 * dataStoreManager, so the flows at the bottom reflect whatever the login methods last stored.
 */
class AuthRepository @Inject constructor(
    private val authService: AuthService,
    private val postService: PostService,  // 用于上传生活照
    private val dataStoreManager: DataStoreManager
) {
    /**
     * A single instance is shared by all methods: handleResponse or handleException builds an
     * ApiError, and getUserMessage turns it into the text placed in the failure. The static
     * ErrorHandler.extractErrorBodyMessage is used separately for HTTP error bodies.
     */
    private val errorHandler = ErrorHandler()
    
    /**
     * Success depends only on response.data being non-null, not on response.code, so a body with
     * data under any code is returned as a User. Nothing is written to dataStoreManager here, so
     * no token exists until one of the login methods runs.
     */
    suspend fun register(phone: String, password: String, smsCode: String?, nickname: String? = null): Result<User> {
        return try {
            val response = authService.register(RegisterRequest(phone, password, smsCode, nickname))
            if (response.data != null) {
                Result.success(response.data)
            } else {
                // Uses effectiveMessage, like the login and completeProfile paths, while most
                // other methods pass the plain message field.
                val apiError = errorHandler.handleResponse(response.code, response.effectiveMessage)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: HttpException) {
            val msg = ErrorHandler.extractErrorBodyMessage(e) ?: "注册失败，错误码：${e.code()}"
            Log.e("AuthRepository", "注册HTTP错误 - code: ${e.code()}, message: $msg")
            Result.failure(Exception(msg))
        } catch (e: Exception) {
            Log.e("AuthRepository", "注册异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * Password login: LoginRequest carries the password and a null SMS code. Success requires code
     * 200 plus data with a non-empty effective token and a user; only then is the session stored.
     */
    suspend fun login(phone: String, password: String): Result<LoginResponse> {
        return try {
            Log.d("AuthRepository", "开始登录 - phone: $phone, password: ${if (password != null) "***" else "null"}")
            val response = authService.login(LoginRequest(phone, password, null))
            Log.d("AuthRepository", "登录响应 - code: ${response.code}, message: ${response.message}, data: ${response.data}")
            Log.d("AuthRepository", "登录响应原始数据 - response: $response")
            
            // Only code 200 proceeds to token checks; any other code in a normally parsed body
            // fails with effectiveMessage, or "登录失败" when that is null.
            if (response.code == 200) {
                val loginResponse = response.data
                Log.d("AuthRepository", "loginResponse对象: $loginResponse")
                Log.d("AuthRepository", "loginResponse.token: ${loginResponse?.token?.let { "***" }}, loginResponse.accessToken: ${loginResponse?.accessToken?.let { "***" }}")
                Log.d("AuthRepository", "effectiveToken: ${loginResponse?.effectiveToken?.let { "***" }}, user: ${loginResponse?.user}")
                
                // An empty token string is treated the same as a missing one. For example, code
                // 200 with token "" and a user present still fails, and nothing is stored.
                if (loginResponse != null && !loginResponse.effectiveToken.isNullOrEmpty() && loginResponse.user != null) {
                    val token = loginResponse.effectiveToken!!
                    val user = loginResponse.user!!
                    
                    // 调试：输出完整的用户信息
                    Log.d("AuthRepository", "保存用户信息 - UserID: ${user.id}, Nickname: ${user.nickname}, Avatar: ${user.avatar}")
                    
                    // 保存用户信息到独立存储
                    dataStoreManager.saveUserId(user.id)
                    // User id is saved first and the token next. If any save throws, the later
                    // saves are skipped, the generic catch returns a failure, and the values
                    // already written remain in the store.
                    dataStoreManager.saveToken(token)
                    dataStoreManager.savePhone(phone)
                    // A null nickname or avatar skips the write, so the store keeps whatever value
                    // it already had for that key.
                    user.nickname?.let { dataStoreManager.saveNickname(it) }
                    user.avatar?.let { dataStoreManager.saveAvatar(it) }
                    // 保存密码
                    dataStoreManager.savePassword(password ?: "")
                    Log.d("AuthRepository", "用户信息已保存到独立存储")
                    
                    Result.success(loginResponse)
                } else {
                    Log.e("AuthRepository", "登录条件失败 - effectiveToken为空: ${loginResponse?.effectiveToken.isNullOrEmpty()}, user为空: ${loginResponse?.user == null}")
                    Result.failure(Exception("登录失败：Token或用户信息为空 - token: ${loginResponse?.effectiveToken}, user: ${loginResponse?.user}"))
                }
            } else {
                // 服务器返回非200状态码
                val errorMessage = response.effectiveMessage ?: "登录失败"
                Log.e("AuthRepository", "登录失败 - code: ${response.code}, message: $errorMessage")
                Result.failure(Exception(errorMessage))
            }
        } catch (e: HttpException) {
            // 处理 HTTP 错误（如 401, 403, 500 等）
            val errorMessage = extractLoginErrorMessage(e)
            Log.e("AuthRepository", "登录HTTP错误 - code: ${e.code()}, message: $errorMessage")
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
            Log.e("AuthRepository", "登录异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 从 HTTP 错误响应中提取登录错误信息
     */
    private fun extractLoginErrorMessage(e: HttpException): String {
        var errorMessage = ""
        try {
            val errorBody = e.response()?.errorBody()?.string()
            if (!errorBody.isNullOrEmpty()) {
                val jsonObject = JSONObject(errorBody)
                val message = jsonObject.optString("message", "")
                // optString with a "" default returns "" for an absent key, which is why the
                // isNotEmpty test drives the fallback to "detail".
                errorMessage = if (message.isNotEmpty()) message else jsonObject.optString("detail", "")
            }
        } catch (ex: Exception) {
            // 解析失败时使用默认信息
        }
        return if (errorMessage.isEmpty()) "登录失败" else errorMessage
    }
    
    /**
     * Calls the same login endpoint as the password path but with a null password and the SMS
     * code. Its success and failure rules and its store writes match login, except that the
     * password slot is set to an empty string.
     */
    suspend fun loginWithSms(phone: String, smsCode: String): Result<LoginResponse> {
        return try {
            val response = authService.login(LoginRequest(phone, null, smsCode))
            if (response.code == 200) {
                val loginResponse = response.data
                if (loginResponse != null && !loginResponse.effectiveToken.isNullOrEmpty() && loginResponse.user != null) {
                    val token = loginResponse.effectiveToken!!
                    val user = loginResponse.user!!
                    // 保存用户信息到独立存储
                    dataStoreManager.saveUserId(user.id)
                    dataStoreManager.saveToken(token)
                    dataStoreManager.savePhone(phone)
                    user.nickname?.let { dataStoreManager.saveNickname(it) }
                    user.avatar?.let { dataStoreManager.saveAvatar(it) }
                    dataStoreManager.savePassword("") // 短信登录不保存密码
                    Result.success(loginResponse)
                } else {
                    Result.failure(Exception("登录失败：Token或用户信息为空 - token: ${loginResponse?.effectiveToken}, user: ${loginResponse?.user}"))
                }
            } else {
                val errorMessage = response.effectiveMessage ?: "登录失败"
                Result.failure(Exception(errorMessage))
            }
        } catch (e: HttpException) {
            val errorMessage = extractLoginErrorMessage(e)
            Log.e("AuthRepository", "短信登录HTTP错误 - code: ${e.code()}, message: $errorMessage")
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * Reads the stored token only to log whether it exists and how long it is;
     * authService.getCurrentUser takes no arguments. first() suspends until the token flow emits.
     * There is no HttpException branch, so HTTP errors go through handleException.
     */
    suspend fun getCurrentUser(): Result<User> {
        return try {
            Log.d("AuthRepository", "开始调用getCurrentUser接口...")
            val token = dataStoreManager.token.first()
            Log.d("AuthRepository", "当前Token: ${if (!token.isNullOrEmpty()) "Token存在（长度:${token.length}）" else "未获取到Token"}")
            
            val response = authService.getCurrentUser()
            Log.d("AuthRepository", "API响应 - code: ${response.code}, message: ${response.message}, data: ${response.data}")
            
            // Success is judged by non-null data alone, with no check on response.code.
            if (response.data != null) {
                Result.success(response.data)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Log.e("AuthRepository", "API返回失败 - 错误: $apiError")
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "getCurrentUser调用异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * Sends an UpdateProfileRequest with only nickname set, so every other field keeps its
     * constructor default. The returned User is not written back to dataStoreManager, so the
     * stored nickname stays as it was.
     */
    suspend fun updateNickname(nickname: String): Result<User> {
        return try {
            val response = authService.updateUserProfile(UpdateProfileRequest(nickname = nickname))
            if (response.data != null) {
                Result.success(response.data)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * Same pattern as updateNickname but with only avatar set. The stored avatar in
     * dataStoreManager is not updated by this call.
     */
    suspend fun updateAvatar(avatar: String): Result<User> {
        return try {
            val response = authService.updateUserProfile(UpdateProfileRequest(avatar = avatar))
            if (response.data != null) {
                Result.success(response.data)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * Code 200 is the only success test, and null data maps to true. For example, code 200 with
     * data false returns success(false), while code 400 with data true returns a failure.
     */
    suspend fun submitRealNameAuth(idCardFront: String, idCardBack: String, facePhoto: String): Result<Boolean> {
        return try {
            val response = authService.submitRealNameAuth(RealNameAuthRequest(idCardFront, idCardBack, facePhoto))
            if (response.code == 200) {
                Result.success(response.data ?: true)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 获取实人认证凭证（certifyId 和 verifyUrl）
     */
    suspend fun getCertifyId(request: CertifyRequest): Result<CertifyIdResponse> {
        // Fetches the certify credentials. It succeeds only when code is 200 and data is present;
        // any other response fails with a message.
        return try {
            // Logs only the first character of the name and the first four of the ID number. take
            // returns the whole string when it is shorter than the count.
            Log.d("AuthRepository", "获取实人认证凭证 - realName=${request.realName.take(1)}**, idCard=${request.idCard.take(4)}****")
            val response = authService.getCertifyId(request)
            Log.d("AuthRepository", "获取certifyId响应 - code: ${response.code}, message: ${response.message}, data isNull: ${response.data == null}")
            
            if (response.code == 200 && response.data != null) {
                val certifyIdResponse = response.data
                Log.d("AuthRepository", "成功获取certifyId: certifyId='${certifyIdResponse.certifyId}', verifyUrl长度=${certifyIdResponse.verifyUrl.length}, verifyUrl前100字符='${certifyIdResponse.verifyUrl.take(100)}'")
                Result.success(certifyIdResponse)
            } else {
                Log.e("AuthRepository", "获取certifyId失败 - code: ${response.code}, message: ${response.message ?: "未知错误"}")
                // A non-empty server message is used verbatim. errorHandler is consulted only when
                // the message is null or empty, so in that branch handleResponse always receives
                // no usable text.
                val errorMessage = if (!response.message.isNullOrEmpty()) {
                    response.message
                } else {
                    val apiError = errorHandler.handleResponse(response.code, response.message)
                    errorHandler.getUserMessage(apiError)
                }
                Result.failure(Exception(errorMessage))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "获取certifyId异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 验证实人认证结果
     *
     * 返回的 Result.success 也可能 passed=false。
     * HTTP 错误时从 errorBody 中解析认证结果。
     */
    suspend fun verifyRealName(certifyId: String): Result<VerifyRealNameResponse> {
        // Any body carrying data becomes a success, even under a non-200 code, so callers must
        // read passed inside the result to know the outcome. On an HTTP error, the error body is
        // parsed as an ApiResponse. If it contains data, that is also returned as success, with
        // the server message copied into backendMessage.
        return try {
            Log.d("AuthRepository", "验证实人认证结果 - certifyId: $certifyId")
            val response = authService.verifyRealName(VerifyRealNameRequest(certifyId))
            
            Log.d("AuthRepository", "verifyRealName响应 - code: ${response.code}, message: ${response.message}")
            
            if (response.code == 200 && response.data != null) {
                Log.d("AuthRepository", "认证通过 - passed=${response.data.passed}, attackRisk=${response.data.attackRisk}")
                Result.success(response.data)
            } else if (response.data != null) {
                Log.w("AuthRepository", "认证未通过 - passed=false, attackRisk=${response.data.attackRisk}")
                Result.success(response.data)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: HttpException) {
            // HTTP 错误时解析 errorBody 中的认证结果
            try {
                // The error body may be null. Gson.fromJson on a null string returns null, which
                // sends control to the else branch with an empty string for the regex.
                val errorBody = e.response()?.errorBody()?.string()
                val gson = Gson()
                // The anonymous TypeToken subclass keeps the generic type at runtime, so Gson
                // builds data as a VerifyRealNameResponse rather than a generic map.
                val errorApiResponse: ApiResponse<VerifyRealNameResponse>? = gson.fromJson(
                    errorBody, object : TypeToken<ApiResponse<VerifyRealNameResponse>>() {}.type
                )
                if (errorApiResponse?.data != null) {
                    val verifyResult = errorApiResponse.data
                    // backendMessage is filled in here so the caller can show the server's text
                    // next to the parsed result. A null message becomes "".
                    verifyResult.backendMessage = errorApiResponse.message ?: ""
                    Log.w("AuthRepository", "认证失败(HTTP ${e.code()}) - message=${verifyResult.backendMessage}, retryable=${verifyResult.retryable}")
                    Result.success(verifyResult)
                } else {
                    // Message fallback order: the message parsed by Gson, then the first "message"
                    // string value matched in the raw body text, then "认证验证失败，请重试". The regex only
                    // runs when Gson returned null or a response with no message, for example for
                    // an empty body.
                    val msg = errorApiResponse?.message ?: Regex("\"message\"\\s*:\\s*\"([^\"]*)\"").find(errorBody ?: "")?.groupValues?.get(1) ?: "认证验证失败，请重试"
                    Result.failure(Exception(msg))
                }
            } catch (parseEx: Exception) {
                Log.e("AuthRepository", "verify errorBody解析失败", parseEx)
                Result.failure(Exception("认证验证失败，请重试"))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * The type parameter defaults to "register" and is sent as given. On code 200 the result is
     * always true, and any response data is ignored.
     */
    suspend fun sendSmsCode(phone: String, type: String = "register"): Result<Boolean> {
        return try {
            val response = authService.sendSmsCode(SmsCodeRequest(phone, type))
            if (response.code == 200) {
                Result.success(true)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * Old-password variant: the request carries oldPassword and newPassword only. Success is code
     * 200. The password slot in dataStoreManager is not updated here.
     */
    suspend fun changePassword(oldPassword: String, newPassword: String): Result<Boolean> {
        return try {
            Log.d("AuthRepository", "开始修改密码...")
            val response = authService.changePassword(
                ChangePasswordRequest(
                    oldPassword = oldPassword,
                    newPassword = newPassword
                )
            )
            Log.d("AuthRepository", "修改密码响应 - code: ${response.code}, message: ${response.message}")
            if (response.code == 200) {
                Result.success(true)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Log.e("AuthRepository", "修改密码失败 - 错误: $apiError")
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "修改密码异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    // 短信验证修改密码
    suspend fun changePasswordBySms(phone: String, smsCode: String, newPassword: String): Result<Boolean> {
        // Sends the same change-password request as changePassword, but with verificationCode set
        // instead of oldPassword. The phone argument is not placed in the request.
        return try {
            Log.d("AuthRepository", "开始短信验证修改密码...")
            val response = authService.changePassword(
                ChangePasswordRequest(
                    verificationCode = smsCode,
                    newPassword = newPassword
                )
            )
            Log.d("AuthRepository", "修改密码响应 - code: ${response.code}, message: ${response.message}")
            if (response.code == 200) {
                Result.success(true)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Log.e("AuthRepository", "修改密码失败 - 错误: $apiError")
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "修改密码异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * Local data is cleared only after the server answers with code 200. clearAll completes before
     * success is returned, so a caller observing the store after success sees it empty. A non-200
     * body fails with the raw message or "注销失败", without going through errorHandler.
     */
    suspend fun deactivateAccount(smsCode: String): Result<Boolean> {
        return try {
            Log.d("AuthRepository", "开始注销账号...")
            val response = authService.deactivateAccount(smsCode)
            Log.d("AuthRepository", "注销账号响应 - code: ${response.code}, message: ${response.message}")
            if (response.code == 200) {
                // 注销成功后清除本地数据
                dataStoreManager.clearAll()
                Result.success(true)
            } else {
                val errorMessage = response.message ?: "注销失败"
                Log.e("AuthRepository", "注销账号失败 - code: ${response.code}, message: $errorMessage")
                Result.failure(Exception(errorMessage))
            }
        } catch (e: HttpException) {
            val msg = ErrorHandler.extractErrorBodyMessage(e) ?: "注销失败，错误码：${e.code()}"
            Log.e("AuthRepository", "注销账号HTTP错误 - code: ${e.code()}, message: $msg")
            Result.failure(Exception(msg))
        } catch (e: Exception) {
            Log.e("AuthRepository", "注销账号异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * Never returns a failure: a non-200 code, missing data, or any exception all yield success
     * with paid = false. Callers therefore cannot tell a server error from a real unpaid state.
     */
    suspend fun checkRealNamePaymentStatus(): Result<RealNamePaymentStatus> {
        return try {
            Log.d("AuthRepository", "检查实名认证付费状态...")
            val response = authService.checkRealNamePaymentStatus()
            Log.d("AuthRepository", "付费状态响应 - code: ${response.code}, message: ${response.message}")
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                // 返回错误时降级为未付费
                Log.w("AuthRepository", "检查付费状态失败 code=${response.code}，降级为未付费")
                Result.success(RealNamePaymentStatus(paid = false))
            }
        } catch (e: Exception) {
            // 异常时同样降级为未付费
            Log.e("AuthRepository", "检查付费状态异常，降级为未付费", e)
            Result.success(RealNamePaymentStatus(paid = false))
        }
    }
    
    /**
     * Clears local session data only; no server call is made.
     */
    suspend fun logout() {
        dataStoreManager.clearAll()
    }
    
    /**
     * 上传生活照
     * @param images 待上传的图片列表
     */
    suspend fun uploadLifePhotos(images: List<String>): Result<List<String>> {
        // Uploads through postService rather than authService. It succeeds only when code is 200
        // and data is present, returning the url list from the response. The urls are not attached
        // to the profile here; updateLifePhotos sends them in a separate call.
        return try {
            Log.d("AuthRepository", "上传生活照: ${images.size} 张")
            val response = postService.uploadImages(ImageUploadRequest(images))
            Log.d("AuthRepository", "上传生活照响应: code=${response.code}, message=${response.message}")
            if (response.code == 200 && response.data != null) {
                Log.d("AuthRepository", "成功上传 ${response.data.urls.size} 张生活照")
                Result.success(response.data.urls)
            } else {
                Log.e("AuthRepository", "上传生活照失败: code=${response.code}, message=${response.message}")
                Result.failure(Exception(response.message ?: "图片上传失败"))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "上传生活照异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 更新生活照信息
     */
    suspend fun updateLifePhotos(lifePhotos: List<String>): Result<User> {
        // Sends an UpdateProfileRequest with only lifePhotos set, so other fields keep their
        // defaults. Success depends on non-null data alone.
        return try {
            Log.d("AuthRepository", "更新生活照: ${lifePhotos.size} 张")
            val response = authService.updateUserProfile(UpdateProfileRequest(lifePhotos = lifePhotos))
            Log.d("AuthRepository", "更新生活照响应: code=${response.code}, message=${response.message}")
            if (response.data != null) {
                Log.d("AuthRepository", "成功更新生活照")
                Result.success(response.data)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "更新生活照异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 获取用户资料选项
     */
    suspend fun getProfileOptions(): Result<ProfileOptions> {
        // Success depends only on non-null data. Any code with data present is accepted.
        return try {
            Log.d("AuthRepository", "开始获取用户资料选项...")
            val response = authService.getProfileOptions()
            Log.d("AuthRepository", "选项API响应 - code: ${response.code}, message: ${response.message}")
            if (response.data != null) {
                Log.d("AuthRepository", "成功获取用户资料选项")
                Result.success(response.data)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Log.e("AuthRepository", "获取选项失败 - 错误: $apiError")
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "获取选项数据异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 获取出生年份列表
     */
    suspend fun getBirthYears(): Result<List<Int>> {
        // Unwraps the years list from the response data, so callers receive a plain List<Int>. For
        // example, data with 50 years returns a list of size 50.
        return try {
            Log.d("AuthRepository", "开始获取出生年份列表...")
            val response = authService.getBirthYears()
            Log.d("AuthRepository", "出生年份API响应 - code: ${response.code}, message: ${response.message}")
            if (response.data != null) {
                Log.d("AuthRepository", "成功获取出生年份列表，共${response.data.years.size}个年份")
                Result.success(response.data.years)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Log.e("AuthRepository", "获取出生年份失败 - 错误: $apiError")
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "获取出生年份异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 更新用户完整资料
     */
    suspend fun updateUserProfile(request: UpdateProfileRequest): Result<User> {
        // Passes the caller's request through unchanged, so the fields it leaves at defaults are
        // whatever UpdateProfileRequest defines. Success depends on non-null data only.
        return try {
            Log.d("AuthRepository", "开始更新用户资料...")
            val response = authService.updateUserProfile(request)
            Log.d("AuthRepository", "更新用户资料响应 - code: ${response.code}, message: ${response.message}")
            if (response.data != null) {
                Log.d("AuthRepository", "成功更新用户资料")
                Result.success(response.data)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.message)
                Log.e("AuthRepository", "更新用户资料失败 - 错误: $apiError")
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: Exception) {
            Log.e("AuthRepository", "更新用户资料异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 完成个人资料编辑
     */
    suspend fun completeProfile(request: CompleteProfileRequest): Result<User> {
        // Like register, it uses effectiveMessage for non-data responses and has its own
        // HttpException branch with a code-based fallback message, for example "完善资料失败，错误码：500".
        return try {
            Log.d("AuthRepository", "开始完善个人资料...")
            val response = authService.completeProfile(request)
            Log.d("AuthRepository", "完善资料响应 - code: ${response.code}, message: ${response.message}")
            if (response.data != null) {
                Log.d("AuthRepository", "完善资料成功")
                Result.success(response.data)
            } else {
                val apiError = errorHandler.handleResponse(response.code, response.effectiveMessage)
                Log.e("AuthRepository", "完善资料失败 - 错误: $apiError")
                Result.failure(Exception(errorHandler.getUserMessage(apiError)))
            }
        } catch (e: HttpException) {
            val msg = ErrorHandler.extractErrorBodyMessage(e) ?: "完善资料失败，错误码：${e.code()}"
            Log.e("AuthRepository", "完善资料HTTP错误 - code: ${e.code()}, message: $msg")
            Result.failure(Exception(msg))
        } catch (e: Exception) {
            Log.e("AuthRepository", "完善资料异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 检查微信绑定状态
     * 
     * @param authCode 微信授权码
     * @return 检查结果，包含是否已绑定、token等信息
     */
    suspend fun wechatCheckBind(authCode: String): Result<WeChatCheckBindResponse> {
        // Code 200 with data is returned as success whether or not the account is bound. Session
        // data is stored only when bound is true and a non-empty token and a user are present.
        // Non-200 codes and HTTP errors fail using the same message rules as login.
        return try {
            Log.d("AuthRepository", "检查微信绑定状态 - authCode: ${authCode.take(10)}...")
            val response = authService.wechatCheckBind(WeChatCheckBindRequest(authCode))
            Log.d("AuthRepository", "微信绑定检查响应 - code: ${response.code}, message: ${response.message}")
            
            if (response.code == 200) {
                val checkResponse = response.data
                if (checkResponse != null) {
                    // 如果已绑定，自动保存登录数据
                    if (checkResponse.bound && !checkResponse.effectiveToken.isNullOrEmpty() && checkResponse.user != null) {
                        val token = checkResponse.effectiveToken!!
                        val user = checkResponse.user!!
                        
                        // 保存用户信息到独立存储
                        dataStoreManager.saveUserId(user.id)
                        dataStoreManager.saveToken(token)
                        // The phone comes from the returned user because this call takes no phone
                        // argument. A null phone leaves the stored phone unchanged.
                        user.phone?.let { dataStoreManager.savePhone(it) }
                        user.nickname?.let { dataStoreManager.saveNickname(it) }
                        user.avatar?.let { dataStoreManager.saveAvatar(it) }
                        // 微信登录不保存密码
                        dataStoreManager.savePassword("")
                        
                        Log.d("AuthRepository", "微信已绑定，自动登录成功 - UserID: ${user.id}")
                    }
                    
                    Result.success(checkResponse)
                } else {
                    Result.failure(Exception("检查失败：响应数据为空"))
                }
            } else {
                val errorMessage = response.effectiveMessage ?: "检查失败"
                Log.e("AuthRepository", "微信绑定检查失败 - code: ${response.code}, message: $errorMessage")
                Result.failure(Exception(errorMessage))
            }
        } catch (e: HttpException) {
            val errorMessage = extractLoginErrorMessage(e)
            Log.e("AuthRepository", "微信绑定检查HTTP错误 - code: ${e.code()}, message: $errorMessage")
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
            Log.e("AuthRepository", "微信绑定检查异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * 微信登录绑定手机号
     * 
     * @param authCode 微信授权码
     * @param openid 微信OpenID
     * @param phone 手机号
     * @param smsCode 短信验证码
     * @return 登录结果
     */
    suspend fun wechatLogin(
        authCode: String,
        openid: String,
        phone: String,
        smsCode: String
    ): Result<LoginResponse> {
        // Binds the phone and finishes a WeChat login, using the same token-and-user success rule
        // as login. The phone argument is stored rather than the user's phone field, and the
        // password slot is set to an empty string.
        return try {
            Log.d("AuthRepository", "开始微信登录绑定手机号 - authCode: ${authCode.take(10)}..., openid: ${openid.take(10)}..., phone: $phone")
            val response = authService.wechatLogin(
                WeChatLoginRequest(authCode, openid, phone, smsCode)
            )
            Log.d("AuthRepository", "微信登录响应 - code: ${response.code}, message: ${response.message}")
            
            if (response.code == 200) {
                val loginResponse = response.data
                if (loginResponse != null && !loginResponse.effectiveToken.isNullOrEmpty() && loginResponse.user != null) {
                    val token = loginResponse.effectiveToken!!
                    val user = loginResponse.user!!
                    
                    // 保存用户信息到独立存储
                    dataStoreManager.saveUserId(user.id)
                    dataStoreManager.saveToken(token)
                    dataStoreManager.savePhone(phone)
                    user.nickname?.let { dataStoreManager.saveNickname(it) }
                    user.avatar?.let { dataStoreManager.saveAvatar(it) }
                    // 微信登录不保存密码
                    dataStoreManager.savePassword("")
                    
                    Log.d("AuthRepository", "微信登录成功 - UserID: ${user.id}")
                    Result.success(loginResponse)
                } else {
                    Log.e("AuthRepository", "微信登录条件失败 - token为空: ${loginResponse?.effectiveToken.isNullOrEmpty()}, user为空: ${loginResponse?.user == null}")
                    // Unlike login, this failure message carries no token or user values; only the
                    // log line above records which one was missing.
                    Result.failure(Exception("微信登录失败：Token或用户信息为空"))
                }
            } else {
                val errorMessage = response.effectiveMessage ?: "微信登录失败"
                Log.e("AuthRepository", "微信登录失败 - code: ${response.code}, message: $errorMessage")
                Result.failure(Exception(errorMessage))
            }
        } catch (e: HttpException) {
            val errorMessage = extractLoginErrorMessage(e)
            Log.e("AuthRepository", "微信登录HTTP错误 - code: ${e.code()}, message: $errorMessage")
            Result.failure(Exception(errorMessage))
        } catch (e: Exception) {
            Log.e("AuthRepository", "微信登录异常", e)
            val apiError = errorHandler.handleException(e)
            Result.failure(Exception(errorHandler.getUserMessage(apiError)))
        }
    }
    
    /**
     * These return the store's flows directly. Every collector sees later writes from the login
     * methods and the clearing done by logout or deactivateAccount.
     */
    fun getToken(): Flow<String?> = dataStoreManager.token
    fun getUserId(): Flow<Long?> = dataStoreManager.userId
    fun getPhone(): Flow<String?> = dataStoreManager.phone
}
