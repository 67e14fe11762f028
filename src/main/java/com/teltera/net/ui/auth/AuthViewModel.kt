/*
 * Holds the sign-in, profile and real-name verification state for the UI as StateFlows, each
 * backed by a private or internal MutableStateFlow. Public actions launch coroutines in
 * viewModelScope, call AuthRepository or UserRepository, and fold each Result into uiState: first
 * Loading, then a success state or an Error with a fallback message. The real-name path runs
 * initRealNameFlow, then proceedToPayment, startRealNamePay and order polling, then the certify
 * id, the face check and verifyRealName. realNameStep and payStep track where the user is along
 * that path. Pay results from WeChatPayHelper and token changes are collected from construction
 * on.
 */
package com.teltera.net.ui.auth

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.CertifyRequest
import com.teltera.net.data.model.CompleteProfileRequest
import com.teltera.net.data.model.ProfileOptions
import com.teltera.net.data.model.RealNamePaymentStatus
import com.teltera.net.data.model.User
import com.teltera.net.data.model.VerifyRealNameResponse
import com.teltera.net.data.repository.AuthRepository
import com.teltera.net.data.repository.UserRepository
import com.teltera.net.util.WeChatPayHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 认证ViewModel
 */
@HiltViewModel
class AuthViewModel @Inject constructor(
    internal val authRepository: AuthRepository,
    internal val userRepository: UserRepository
) : ViewModel() {

    /**
     * One shared status for most actions. Calls that overlap overwrite each other, so the last
     * write wins no matter which call started first.
     */
    private val _uiState = MutableStateFlow<AuthUiState>(AuthUiState.Idle)
    val uiState: StateFlow<AuthUiState> = _uiState.asStateFlow()

    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    /**
     * Internal, unlike most backing flows, so same-module code such as the collectors handed this
     * instance can write it.
     */
    internal val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * Set on a duplicate login that carries a message, or by forceLogout. Nothing in this class
     * sets it back to null.
     */
    private val _duplicateLoginMessage = MutableStateFlow<String?>(null)
    val duplicateLoginMessage: StateFlow<String?> = _duplicateLoginMessage.asStateFlow()

    /**
     * Only uploadAvatarAndUpdate toggles this flag. Other actions report progress through uiState
     * alone.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * Id of the current face verification session. It is cleared once verifyRealName gets a
     * response, by clearCertifyId, or when checkActualAuthStatus finds the account already
     * verified.
     */
    private val _certifyId = MutableStateFlow<String?>(null)
    val certifyId: StateFlow<String?> = _certifyId.asStateFlow()

    private val _verifyUrl = MutableStateFlow<String?>(null)
    val verifyUrl: StateFlow<String?> = _verifyUrl.asStateFlow()

    private val _verifyResult = MutableStateFlow<VerifyRealNameResponse?>(null)
    val verifyResult: StateFlow<VerifyRealNameResponse?> = _verifyResult.asStateFlow()

    private val _profileOptions = MutableStateFlow<ProfileOptions?>(null)
    val profileOptions: StateFlow<ProfileOptions?> = _profileOptions.asStateFlow()

    private val _optionsLoading = MutableStateFlow(false)
    val optionsLoading: StateFlow<Boolean> = _optionsLoading.asStateFlow()

    /**
     * Stays LOADING until initRealNameFlow has joined its three loads.
     */
    private val _realNameStep = MutableStateFlow(RealNameStep.LOADING)
    val realNameStep: StateFlow<RealNameStep> = _realNameStep.asStateFlow()

    /**
     * Read by initRealNameFlow after its loads join. It is internal so same-module code outside
     * the class can set it.
     */
    internal val _paymentStatus = MutableStateFlow<RealNamePaymentStatus?>(null)
    val paymentStatus: StateFlow<RealNamePaymentStatus?> = _paymentStatus.asStateFlow()

    /**
     * 0.0 means no usable price. startRealNamePay refuses any amount at or below zero.
     */
    internal val _verifyPrice = MutableStateFlow(0.0)
    val verifyPrice: StateFlow<Double> = _verifyPrice.asStateFlow()

    internal val _memberAgreement = MutableStateFlow<String?>(null)
    val memberAgreement: StateFlow<String?> = _memberAgreement.asStateFlow()

    internal val _isPaying = MutableStateFlow(false)
    val isPaying: StateFlow<Boolean> = _isPaying.asStateFlow()

    internal val _payResultMessage = MutableStateFlow<String?>(null)
    val payResultMessage: StateFlow<String?> = _payResultMessage.asStateFlow()

    /**
     * Screen-level stage of real-name verification. INFO_INPUT is used when unpaid, PAYMENT after
     * proceedToPayment, and FACE_VERIFY once payment is confirmed by polling or was already made.
     */
    enum class RealNameStep {
        LOADING,
        INFO_INPUT,
        PAYMENT,
        FACE_VERIFY,
        COMPLETED
    }

    /**
     * Payment sub-state. IDLE is used before an attempt or after a failed one, PAYING while the
     * order is created, CONFIRMING while polling, WAITING_CONFIRM after polling gives up, and DONE
     * when the order is confirmed.
     */
    enum class RealNamePayStep {
        IDLE,
        PAYING,
        CONFIRMING,
        /**
         * 自动轮询超时，停止轮询
         * 用户点击按钮时重新查询
         */
        WAITING_CONFIRM,
        DONE
    }

    internal val _payStep = MutableStateFlow(RealNamePayStep.IDLE)
    val payStep: StateFlow<RealNamePayStep> = _payStep.asStateFlow()

    /**
     * 实名认证支付订单号（用于确认到账）
     */
    internal var currentPayOrderNo: String? = null

    /**
     * Handle on the running poll loop. queryRealNamePayOrder cancels the previous loop before
     * starting another, and confirmPaid checks isActive so it does not restart a loop that is
     * still running.
     */
    internal var payQueryJob: Job? = null

    /**
     * Runs on construction. It starts watching the stored token and collects pay results in
     * viewModelScope, so both collections end no later than the ViewModel itself.
     */
    init {
        checkLoginStatus()
        viewModelScope.launch {
            // The collector is given this ViewModel so it can reach the internal pay flows from
            // outside the class.
            WeChatPayHelper.payResult.collect(PayResultCollector(this@AuthViewModel))
        }
    }

    private fun checkLoginStatus() {
        viewModelScope.launch {
            // Each token emission is handed to LoginStatusCollector together with this instance.
            authRepository.getToken().collect(LoginStatusCollector(this@AuthViewModel))
        }
    }

    /**
     * Both branches post Success, store the returned user, mark the user logged in and call
     * getCurrentUser. getCurrentUser launches its own coroutine that sets uiState to Loading and
     * then Idle or Error, so Success is visible only until that runs. A duplicate login also
     * publishes the server message when there is one. A successful null response leaves uiState at
     * Loading.
     */
    fun login(phone: String, password: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.login(phone, password)
            result.fold(
                onSuccess = { response ->
                    if (response != null) {
                        if (response.duplicateLogin) {
                            _uiState.value = AuthUiState.Success(response)
                            _currentUser.value = response.user
                            _isLoggedIn.value = true
                            response.message?.let { _duplicateLoginMessage.value = it }
                            getCurrentUser()
                        } else {
                            _uiState.value = AuthUiState.Success(response)
                            _currentUser.value = response.user
                            _isLoggedIn.value = true
                            getCurrentUser()
                        }
                    }
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "登录失败")
                }
            )
        }
    }

    /**
     * Same flow as login, with the SMS code in place of the password.
     */
    fun loginWithSms(phone: String, smsCode: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.loginWithSms(phone, smsCode)
            result.fold(
                onSuccess = { response ->
                    if (response != null) {
                        if (response.duplicateLogin) {
                            _uiState.value = AuthUiState.Success(response)
                            _currentUser.value = response.user
                            _isLoggedIn.value = true
                            response.message?.let { _duplicateLoginMessage.value = it }
                            getCurrentUser()
                        } else {
                            _uiState.value = AuthUiState.Success(response)
                            _currentUser.value = response.user
                            _isLoggedIn.value = true
                            getCurrentUser()
                        }
                    }
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "登录失败")
                }
            )
        }
    }

    /**
     * Registration posts RegisterSuccess but sets neither currentUser nor isLoggedIn.
     */
    fun register(phone: String, password: String, smsCode: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.register(phone, password, smsCode)
            result.fold(
                onSuccess = {
                    _uiState.value = AuthUiState.RegisterSuccess(it!!)
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "注册失败")
                }
            )
        }
    }

    /**
     * Failures are ignored. profileOptions keeps its previous value and only the loading flag
     * changes.
     */
    fun loadProfileOptions() {
        viewModelScope.launch {
            _optionsLoading.value = true
            val result = authRepository.getProfileOptions()
            result.fold(
                onSuccess = { _profileOptions.value = it },
                onFailure = {}
            )
            _optionsLoading.value = false
        }
    }

    /**
     * Required fields are passed as given. Optional ones default to null and go into
     * CompleteProfileRequest unchanged.
     */
    fun completeProfile(
        nickname: String,
        realName: String,
        gender: Int,
        age: Int,
        maritalStatus: String,
        province: String,
        city: String,
        education: String? = null,
        address: String? = null,
        hasChildren: Boolean? = null,
        childrenStatus: Int? = null,
        birthYear: Int? = null,
        height: Int? = null,
        monthlyIncome: Int? = null,
        occupation: String? = null,
        datingDeclaration: String? = null,
        bodyType: Int? = null,
        housingStatus: Int? = null,
        carStatus: Boolean? = null,
        personalityTraits: List<String>? = null,
        hobbies: List<String>? = null,
        bio: String? = null,
        interests: String? = null
    ) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val request = CompleteProfileRequest(
                nickname = nickname,
                realName = realName,
                gender = gender,
                age = age,
                maritalStatus = maritalStatus,
                province = province,
                city = city,
                education = education,
                address = address,
                hasChildren = hasChildren,
                childrenStatus = childrenStatus,
                birthYear = birthYear,
                height = height,
                monthlyIncome = monthlyIncome,
                occupation = occupation,
                datingDeclaration = datingDeclaration,
                bodyType = bodyType,
                housingStatus = housingStatus,
                carStatus = carStatus,
                personalityTraits = personalityTraits,
                hobbies = hobbies,
                bio = bio,
                interests = interests
            )
            // On success the returned user replaces currentUser before CompleteProfileSuccess is
            // posted.
            val result = authRepository.completeProfile(request)
            result.fold(
                onSuccess = {
                    _currentUser.value = it
                    _uiState.value = AuthUiState.CompleteProfileSuccess(it!!)
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "完善资料失败")
                }
            )
        }
    }

    /**
     * Also called at the end of the login, nickname, real-name and WeChat flows. Because it posts
     * Loading and then Idle, it replaces whatever success state those flows just set.
     */
    fun getCurrentUser() {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.getCurrentUser()
            result.fold(
                onSuccess = {
                    _currentUser.value = it
                    _uiState.value = AuthUiState.Idle
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "获取用户信息失败")
                }
            )
        }
    }

    /**
     * After the direct update, getCurrentUser refetches, so uiState moves from Success to Loading
     * and then to Idle.
     */
    fun updateNickname(nickname: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.updateNickname(nickname)
            result.fold(
                onSuccess = {
                    _currentUser.value = it
                    _uiState.value = AuthUiState.Success(null)
                    getCurrentUser()
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "修改昵称失败")
                }
            )
        }
    }

    /**
     * Unlike updateNickname, no refetch follows, so Success stays in uiState.
     */
    fun updateAvatar(avatar: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.updateAvatar(avatar)
            result.fold(
                onSuccess = {
                    _currentUser.value = it
                    _uiState.value = AuthUiState.Success(null)
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "更换头像失败")
                }
            )
        }
    }

    /**
     * Uploads the image through the life-photo endpoint, takes the first returned URL as the
     * avatar and then updates the profile with it. isLoading covers both calls and is reset in
     * finally on every path.
     */
    fun uploadAvatarAndUpdate(base64Image: String) {
        viewModelScope.launch {
            _isLoading.value = true
            _uiState.value = AuthUiState.Loading
            try {
                val uploadResult = authRepository.uploadLifePhotos(listOf(base64Image))
                uploadResult.fold(
                    onSuccess = { urls ->
                        if (urls.isEmpty()) {
                            _uiState.value = AuthUiState.Error("图片上传失败，未获取到URL")
                            // Returns only from the fold lambda. The coroutine still reaches
                            // finally, so isLoading is reset.
                            return@fold
                        }
                        val avatarUrl = urls.first()
                        val updateResult = authRepository.updateAvatar(avatarUrl)
                        updateResult.fold(
                            onSuccess = {
                                _currentUser.value = it
                                _uiState.value = AuthUiState.Success(null)
                            },
                            onFailure = {
                                _uiState.value = AuthUiState.Error(it.message ?: "更新头像失败")
                            }
                        )
                    },
                    onFailure = {
                        _uiState.value = AuthUiState.Error(it.message ?: "图片上传失败")
                    }
                )
            } catch (e: Exception) {
                // Catches exceptions thrown by the repository calls themselves, as distinct from
                // failures carried inside a Result.
                _uiState.value = AuthUiState.Error("上传头像失败: ${e.message}")
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * On success getCurrentUser refetches, so AuthSuccess is soon followed by Loading and then
     * Idle.
     */
    fun submitRealNameAuth(idCardFront: String, idCardBack: String, facePhoto: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.submitRealNameAuth(idCardFront, idCardBack, facePhoto)
            result.fold(
                onSuccess = {
                    _uiState.value = AuthUiState.AuthSuccess
                    getCurrentUser()
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "认证失败")
                }
            )
        }
    }

    /**
     * Requests a face verification session for the given name and ID number. Success needs a
     * non-empty verifyUrl. In that case certifyId and verifyUrl are stored, uiState returns to
     * Idle and onSuccess receives the URL. A response with an empty URL becomes an Error whose
     * text depends on whether certifyId is also empty.
     */
    fun getCertifyId(
        realName: String,
        idCard: String,
        onSuccess: (String) -> Unit = {}
    ) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            try {
                val request = CertifyRequest(realName, idCard)
                val result = authRepository.getCertifyId(request)
                result.fold(
                    onSuccess = {
                        val responseData = it
                        if (responseData != null && responseData.verifyUrl.isNotEmpty()) {
                            _certifyId.value = responseData.certifyId
                            _verifyUrl.value = responseData.verifyUrl
                            _uiState.value = AuthUiState.Idle
                            onSuccess(responseData.verifyUrl)
                        } else if (responseData != null) {
                            val certifyId = responseData.certifyId
                            // take(12) shows only the start of the id. For example, a 32-character
                            // id is cut to its first 12 characters plus an ellipsis.
                            val errorMsg = when {
                                certifyId.isEmpty() -> "后端未返回认证凭证（certify_id为空），请检查后端 Aliyun CloudAuth 配置"
                                else -> "后端返回了认证凭证(${certifyId.take(12)}...)但刷脸URL为空。请检查后端环境变量"
                            }
                            Log.e("AuthViewModel", errorMsg)
                            _verifyUrl.value = null
                            _uiState.value = AuthUiState.Error(errorMsg)
                        } else {
                            _verifyUrl.value = null
                            _uiState.value = AuthUiState.Error("获取认证凭证失败：响应数据为空")
                        }
                    },
                    onFailure = {
                        _uiState.value = AuthUiState.Error(it.message ?: "获取认证凭证失败")
                    }
                )
            } catch (e: Exception) {
                Log.e("AuthViewModel", "getCertifyId异常", e)
                _verifyUrl.value = null
                _uiState.value = AuthUiState.Error("获取认证凭证失败: ${e.message}")
            }
        }
    }

    /**
     * Checks the result of a face verification session. A pass gives AuthSuccess. A fail shows
     * backendMessage when it is non-empty; otherwise the message is picked by keyword matches in
     * attackRisk, tried in order, with a generic mismatch text when attackRisk is empty. Either
     * way the session ids are cleared and the user is refreshed without touching uiState. A failed
     * request does not show an error at once; it first asks checkActualAuthStatus whether the
     * account is already verified.
     */
    fun verifyRealName(certifyId: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.verifyRealName(certifyId)
            result.fold(
                onSuccess = { resp ->
                    _verifyResult.value = resp
                    if (resp.passed) {
                        _uiState.value = AuthUiState.AuthSuccess
                    } else {
                        val message = when {
                            resp.backendMessage.isNotEmpty() -> resp.backendMessage
                            else -> "实名认证未通过：${
                                when {
                                    resp.attackRisk.contains("翻拍") -> "检测到翻拍攻击，请使用本人真实人脸"
                                    resp.attackRisk.contains("照片") -> "检测到照片攻击，请使用本人真实人脸"
                                    resp.attackRisk.contains("视频") -> "检测到视频攻击，请使用本人真实人脸"
                                    resp.attackRisk.isNotEmpty() -> "检测到${resp.attackRisk}，请重试"
                                    else -> "人脸与身份证信息不匹配，请重试"
                                }
                            }"
                        }
                        _uiState.value = AuthUiState.Error(message)
                    }
                    _certifyId.value = null
                    _verifyUrl.value = null
                    silentRefreshUser()
                },
                onFailure = {
                    checkActualAuthStatus(it.message ?: "认证验证失败，请重试")
                }
            )
        }
    }

    /**
     * Refreshes currentUser only. Failures and exceptions are swallowed, so the result already
     * shown in uiState stays.
     */
    private suspend fun silentRefreshUser() {
        try {
            val result = authRepository.getCurrentUser()
            result.onSuccess { _currentUser.value = it }
        } catch (_: Exception) {}
    }

    /**
     * Used when the verify request itself fails. If a fresh user fetch shows realNameVerified, the
     * check counts as passed. Otherwise, including a failed fetch or a null user, uiState becomes
     * Error with the fallback message.
     */
    private suspend fun checkActualAuthStatus(fallbackMessage: String = "认证验证失败，请重试") {
        try {
            val result = authRepository.getCurrentUser()
            result.onSuccess { user ->
                _currentUser.value = user
                if (user?.realNameVerified == true) {
                    _uiState.value = AuthUiState.AuthSuccess
                    _certifyId.value = null
                    _verifyUrl.value = null
                    // Result.onSuccess is inline, so this returns from checkActualAuthStatus
                    // itself and the fallback Error below is skipped.
                    return
                }
            }
            _uiState.value = AuthUiState.Error(fallbackMessage)
        } catch (e: Exception) {
            _uiState.value = AuthUiState.Error("认证验证失败: ${e.message}")
        }
    }

    /**
     * Sets the session id directly and leaves verifyUrl and verifyResult untouched.
     */
    fun storeCertifyId(cid: String) {
        _certifyId.value = cid
    }

    /**
     * Resets all three verification flows. The clears in verifyRealName, by contrast, keep
     * verifyResult.
     */
    fun clearCertifyId() {
        _certifyId.value = null
        _verifyUrl.value = null
        _verifyResult.value = null
    }

    /**
     * Lets the UI push any state directly, without a repository call.
     */
    fun updateUiState(state: AuthUiState) {
        _uiState.value = state
    }

    fun sendSmsCode(phone: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.sendSmsCode(phone)
            result.fold(
                onSuccess = {
                    _uiState.value = AuthUiState.CodeSent
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "发送验证码失败")
                }
            )
        }
    }

    /**
     * Local state is cleared only after authRepository.logout returns. If that call throws, the
     * coroutine fails and the flags stay as they were.
     */
    fun logout() {
        viewModelScope.launch {
            authRepository.logout()
            _currentUser.value = null
            _isLoggedIn.value = false
            _uiState.value = AuthUiState.Idle
        }
    }

    /**
     * onComplete runs only after logout and the state resets, so code in it sees the logged-out
     * state.
     */
    fun logoutWithCallback(onComplete: () -> Unit) {
        viewModelScope.launch {
            authRepository.logout()
            _currentUser.value = null
            _isLoggedIn.value = false
            _uiState.value = AuthUiState.Idle
            onComplete()
        }
    }

    /**
     * The message is published before the repository call, so it is visible while logout runs.
     * uiState ends as ForceLogout rather than Idle.
     */
    fun forceLogout(message: String) {
        viewModelScope.launch {
            _duplicateLoginMessage.value = message
            authRepository.logout()
            _currentUser.value = null
            _isLoggedIn.value = false
            _uiState.value = AuthUiState.ForceLogout(message)
        }
    }

    /**
     * Checks whether the auth code maps to a bound account. A bound account logs in like the other
     * login paths. An unbound one yields WeChatNotBound carrying the code and the openid (an empty
     * string when openid is null) for the binding step in loginWithWeChat.
     */
    fun checkWeChatBind(authCode: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.wechatCheckBind(authCode)
            result.fold(
                onSuccess = { response ->
                    if (response != null) {
                        if (response.bound) {
                            _uiState.value = AuthUiState.Success(null)
                            _currentUser.value = response.user
                            _isLoggedIn.value = true
                            getCurrentUser()
                        } else {
                            _uiState.value = AuthUiState.WeChatNotBound(authCode, response.openid ?: "")
                        }
                    }
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "微信登录检查失败")
                }
            )
        }
    }

    /**
     * Logs in with the code and openid from WeChatNotBound plus a phone number and SMS code. A
     * successful null response leaves uiState at Loading.
     */
    fun loginWithWeChat(authCode: String, openid: String, phone: String, smsCode: String) {
        viewModelScope.launch {
            _uiState.value = AuthUiState.Loading
            val result = authRepository.wechatLogin(authCode, openid, phone, smsCode)
            result.fold(
                onSuccess = { response ->
                    if (response != null) {
                        _uiState.value = AuthUiState.Success(response)
                        _currentUser.value = response.user
                        _isLoggedIn.value = true
                        getCurrentUser()
                    }
                },
                onFailure = {
                    _uiState.value = AuthUiState.Error(it.message ?: "微信登录失败")
                }
            )
        }
    }

    fun resetUiState() {
        _uiState.value = AuthUiState.Idle
    }

    /**
     * Resets the pay message and pay step, then picks the first real-name screen. It chooses
     * FACE_VERIFY when the payment status says paid and INFO_INPUT otherwise, including when the
     * status is null.
     */
    fun initRealNameFlow() {
        viewModelScope.launch {
            _realNameStep.value = RealNameStep.LOADING
            _payResultMessage.value = null
            _payStep.value = RealNamePayStep.IDLE

            // The three requests run in parallel as children of this coroutine. A failure gives
            // not paid, price 0.0 or the fallback agreement text.
            val paymentJob = launch { checkPaymentStatus() }
            val priceJob = launch { loadVerifyPrice() }
            val agreementJob = launch { loadMemberAgreement() }

            // All three jobs are joined before the flows are read, so the step decision sees
            // whatever the loaders wrote.
            paymentJob.join()
            priceJob.join()
            agreementJob.join()

            val paid = _paymentStatus.value?.paid == true
            if (paid) {
                Log.d("AuthViewModel", "用户已为实名认证付过费，跳过协议和付费步骤")
                _realNameStep.value = RealNameStep.FACE_VERIFY
            } else {
                _realNameStep.value = RealNameStep.INFO_INPUT
            }
        }
    }

    /**
     * Clears any leftover pay result so the PAYMENT screen starts clean.
     */
    fun proceedToPayment() {
        _payStep.value = RealNamePayStep.IDLE
        _payResultMessage.value = null
        _realNameStep.value = RealNameStep.PAYMENT
    }

    /**
     * Stops polling and forgets the order number. After this, confirmPaid returns early because
     * payStep is IDLE.
     */
    fun cancelPayment() {
        payQueryJob?.cancel()
        currentPayOrderNo = null
        _realNameStep.value = RealNameStep.INFO_INPUT
        _payStep.value = RealNamePayStep.IDLE
        _isPaying.value = false
        _payResultMessage.value = null
    }

    /**
     * Checks the price, checks that the pay client is installed, creates an order, launches
     * payment and starts polling. Each failure inside the coroutine resets payStep to IDLE and
     * isPaying to false and sets a message, so payment can be started again.
     */
    fun startRealNamePay() {
        val amount = _verifyPrice.value
        // This check runs before any coroutine starts, so isPaying and payStep stay unchanged.
        // verifyPrice stays 0.0 when the price config failed to load or is not a number.
        if (amount <= 0) {
            _payResultMessage.value = "认证价格无效，请联系客服"
            return
        }
        viewModelScope.launch {
            _isPaying.value = true
            _payStep.value = RealNamePayStep.PAYING
            _payResultMessage.value = null
            try {
                if (!WeChatPayHelper.isWxInstalled()) {
                    _payStep.value = RealNamePayStep.IDLE
                    _isPaying.value = false
                    _payResultMessage.value = "请先安装微信客户端后再支付"
                    return@launch
                }
                // amount is the price read before launch, so a later change to verifyPrice does
                // not affect this order.
                val orderResult = userRepository.createOrder(
                    amount = amount,
                    description = "实名认证",
                    orderType = "real_name_verify"
                )
                orderResult.fold(
                    onSuccess = { orderResp ->
                        currentPayOrderNo = orderResp?.orderNo
                        val payParams = orderResp?.payParams
                        if (payParams != null) {
                            // Polling starts as soon as launchPay returns, without waiting for a
                            // pay callback.
                            WeChatPayHelper.launchPay(payParams, "real_name_verify")
                            val orderNo = currentPayOrderNo
                            if (orderNo != null) {
                                _payStep.value = RealNamePayStep.CONFIRMING
                                _payResultMessage.value = "支付成功后自动确认到账..."
                                queryRealNamePayOrder(orderNo)
                            } else {
                                _payStep.value = RealNamePayStep.IDLE
                                _isPaying.value = false
                                _payResultMessage.value = "创建订单失败：缺少订单号"
                            }
                        } else {
                            _payStep.value = RealNamePayStep.IDLE
                            _isPaying.value = false
                            _payResultMessage.value = "创建订单失败：缺少支付参数"
                        }
                    },
                    onFailure = { e ->
                        _payStep.value = RealNamePayStep.IDLE
                        _isPaying.value = false
                        _payResultMessage.value = e.message ?: "创建订单失败"
                    }
                )
            } catch (e: Exception) {
                _payStep.value = RealNamePayStep.IDLE
                _isPaying.value = false
                _payResultMessage.value = "支付异常: ${e.message}"
            }
        }
    }

    /**
     * 查询实名认证支付订单状态（轮询到账）
     */
    internal fun queryRealNamePayOrder(orderNo: String) {
        // Cancelling first keeps a single poll loop per ViewModel.
        payQueryJob?.cancel()
        payQueryJob = viewModelScope.launch {
            // Up to 10 queries with 2000 ms between them. The delay is skipped after the last
            // query, so the waits add up to 9 × 2 s = 18 s, plus query time, before the loop gives
            // up.
            val maxRetry = 10
            val delayMs = 2000L
            for (i in 1..maxRetry) {
                // A failed query, or any status other than success, closed or failed (including a
                // null response), simply uses up one attempt.
                val queryResult = userRepository.queryOrder(orderNo)
                queryResult.fold(
                    onSuccess = { orderResp ->
                        when (orderResp?.status) {
                            "success" -> {
                                Log.d("AuthViewModel", "实名认证支付到账确认")
                                _payStep.value = RealNamePayStep.DONE
                                _payResultMessage.value = null
                                _isPaying.value = false
                                _realNameStep.value = RealNameStep.FACE_VERIFY
                                // Leaves the whole launched block, so neither further queries nor
                                // the timeout state follow.
                                return@launch
                            }
                            "closed", "failed" -> {
                                _payStep.value = RealNamePayStep.IDLE
                                _isPaying.value = false
                                _payResultMessage.value = "支付失败，请重试"
                                return@launch
                            }
                        }
                    },
                    onFailure = {}
                )
                if (i < maxRetry) delay(delayMs)
            }
            // Reached only when every attempt came back unresolved. currentPayOrderNo is kept, so
            // confirmPaid can query again.
            _payStep.value = RealNamePayStep.WAITING_CONFIRM
            _isPaying.value = false
            _payResultMessage.value = "支付确认超时，若您已完成支付请点击下方按钮确认到账"
        }
    }

    /**
     * 手动确认到账：用户在微信支付完成后主动触发，重新查询实名认证订单状态
     */
    fun confirmPaid() {
        // Acts only while confirming or after a poll timeout. Any other step is ignored.
        val currentStep = _payStep.value
        if (currentStep != RealNamePayStep.CONFIRMING && currentStep != RealNamePayStep.WAITING_CONFIRM) {
            Log.d("AuthViewModel", "当前不在确认支付状态($currentStep)，跳过自动确认")
            return
        }
        val orderNo = currentPayOrderNo
        if (orderNo == null) {
            _payStep.value = RealNamePayStep.IDLE
            _isPaying.value = false
            _payResultMessage.value = null
            return
        }
        // While automatic polling is still active, a second call is ignored and the running loop
        // is left to finish.
        if (payQueryJob?.isActive == true) {
            Log.d("AuthViewModel", "支付轮询进行中，跳过重复确认")
            return
        }
        Log.d("AuthViewModel", "重新确认支付到账: $orderNo")
        _payStep.value = RealNamePayStep.CONFIRMING
        _payResultMessage.value = "正在确认到账..."
        queryRealNamePayOrder(orderNo)
    }

    /**
     * Clears only the message. payStep and isPaying keep their values.
     */
    fun clearPayResultMessage() {
        _payResultMessage.value = null
    }
}
