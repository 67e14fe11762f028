/*
 * Drives a three-step match-invitation flow: step 0 builds a list of questions with answers, step
 * 1 picks a member, and step 2 checks the coin balance against the price and sends. Every piece of
 * state is a private MutableStateFlow with a read-only StateFlow for the UI, and the setters
 * change it synchronously while loaders run repository calls in viewModelScope. Step changes go
 * through nextStep and prevStep, which also call loadPaymentInfo on entering step 2. A
 * direct-match mode set by initTargetUser pre-fills the member and skips step 1, and reset returns
 * the flow to step 0.
 */
package com.teltera.net.ui.match

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.CreateMatchQuestionRequest
import com.teltera.net.data.model.MatchCategory
import com.teltera.net.data.model.MatchQuestion
import com.teltera.net.data.model.MatchSendQuestion
import com.teltera.net.data.model.MatchSendRequest
import com.teltera.net.data.model.MyQuestionSet
import com.teltera.net.data.model.User
import com.teltera.net.data.pref.MyQuestionSetStore
import com.teltera.net.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Hilt supplies the repository for all network calls and the store for the locally saved question
 * sets.
 */
@HiltViewModel
class MarriageMatchViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val myQuestionSetStore: MyQuestionSetStore
) : ViewModel() {

    /**
     * The question-count bounds are checked in three places: addSystemQuestion and
     * addCustomQuestion stop at MAX_QUESTIONS, canProceedToSelectMember needs MIN..MAX, and
     * sendMatch checks only the lower bound.
     */
    companion object {
        private const val TAG = "MarriageMatchVM"
        const val MAX_QUESTIONS = 20
        const val MIN_QUESTIONS = 5
    }

    /**
     * Starts a balance fetch as soon as the view model is built, so the coin balance can be shown
     * before step 2 loads full payment info.
     */
    init {
        loadCoinBalance()
    }

    // ============================================================
    // 步骤控制
    // ============================================================
    private val _currentStep = MutableStateFlow(0)
    /**
     * Holds 0, 1 or 2 when moved by nextStep and prevStep; goToStep writes any value it is given
     * without checking it.
     */
    val currentStep: StateFlow<Int> = _currentStep.asStateFlow()

    // 已选题单来源题集 ID（仅当直接导入题集时设置，随速配发送给后端）
    private var _sourceSetId: String? = null

    // ============================================================
    // 第一步：选题
    // ============================================================
    private val _selectedQuestions = MutableStateFlow<List<SelectedMatchQuestion>>(emptyList())
    /**
     * Questions keep the order they were added in, and removeQuestion and setAnswer address them
     * by index.
     */
    val selectedQuestions: StateFlow<List<SelectedMatchQuestion>> = _selectedQuestions.asStateFlow()

    // 题目分类
    private val _categories = MutableStateFlow<List<MatchCategory>>(emptyList())
    val categories: StateFlow<List<MatchCategory>> = _categories.asStateFlow()

    private val _selectedCategoryId = MutableStateFlow<Int?>(null)
    val selectedCategoryId: StateFlow<Int?> = _selectedCategoryId.asStateFlow()

    // 系统题库题目列表
    private val _systemQuestions = MutableStateFlow<List<MatchQuestion>>(emptyList())
    val systemQuestions: StateFlow<List<MatchQuestion>> = _systemQuestions.asStateFlow()

    // 题目来源分类
    private val _questionSource = MutableStateFlow(0)
    /**
     * Defaults to 0, and both importQuestionSet and reset put it back to 0; setQuestionSource
     * stores any value and reloads categories.
     */
    val questionSource: StateFlow<Int> = _questionSource.asStateFlow()

    // ============================================================
    // 第二步：选会员
    // ============================================================
    // 所有获取到的会员（用于本地筛选）
    private val _members = MutableStateFlow<List<User>>(emptyList())
    /**
     * Keeps the last list that loadMembers fetched. getFilteredMembers filters it locally on each
     * call and never changes this list.
     */
    val members: StateFlow<List<User>> = _members.asStateFlow()

    private val _selectedMemberId = MutableStateFlow<Long?>(null)
    val selectedMemberId: StateFlow<Long?> = _selectedMemberId.asStateFlow()

    private val _selectedMember = MutableStateFlow<User?>(null)
    val selectedMember: StateFlow<User?> = _selectedMember.asStateFlow()

    // 被拉黑的用户ID列表
    private val _blockedUserIds = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * Filled by loadMembers, but getFilteredMembers does not read it.
     */
    val blockedUserIds: StateFlow<Set<Long>> = _blockedUserIds.asStateFlow()

    // 是否显示筛选面板
    private val _showFilters = MutableStateFlow(false)
    val showFilters: StateFlow<Boolean> = _showFilters.asStateFlow()

    // 筛选条件
    private val _filterProvince = MutableStateFlow("")
    /**
     * The filters are stored as the raw strings the user typed; getFilteredMembers trims and
     * parses them on each call, and a blank string means the filter is off.
     */
    val filterProvince: StateFlow<String> = _filterProvince.asStateFlow()

    private val _filterMinAge = MutableStateFlow("")
    val filterMinAge: StateFlow<String> = _filterMinAge.asStateFlow()

    private val _filterMaxAge = MutableStateFlow("")
    val filterMaxAge: StateFlow<String> = _filterMaxAge.asStateFlow()

    private val _filterEducation = MutableStateFlow("")
    val filterEducation: StateFlow<String> = _filterEducation.asStateFlow()

    private val _filterMinHeight = MutableStateFlow("")
    val filterMinHeight: StateFlow<String> = _filterMinHeight.asStateFlow()

    private val _filterMaxHeight = MutableStateFlow("")
    val filterMaxHeight: StateFlow<String> = _filterMaxHeight.asStateFlow()

    private val _filterMaritalStatus = MutableStateFlow("")
    val filterMaritalStatus: StateFlow<String> = _filterMaritalStatus.asStateFlow()

    // ============================================================
    // 第三步：确认支付
    // ============================================================
    private val _coinBalance = MutableStateFlow(0)
    val coinBalance: StateFlow<Int> = _coinBalance.asStateFlow()

    private val _matchPrice = MutableStateFlow(0)
    /**
     * Zero until loadPaymentInfo succeeds, so before that the balance check compares against a
     * price of 0.
     */
    val matchPrice: StateFlow<Int> = _matchPrice.asStateFlow()

    private val _isInsufficientBalance = MutableStateFlow(false)
    /**
     * Recomputed only by loadPaymentInfo and refreshBalance, not when the balance changes through
     * loadCoinBalance.
     */
    val isInsufficientBalance: StateFlow<Boolean> = _isInsufficientBalance.asStateFlow()

    // ============================================================
    // 通用状态
    // ============================================================
    private val _isLoading = MutableStateFlow(false)
    /**
     * One flag shared by every loader, so the first request to finish clears it even if another is
     * still running.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    private val _toastMessage = MutableStateFlow<String?>(null)
    /**
     * Holds one message at a time; a later message overwrites one the UI has not shown yet, and
     * the UI calls clearToastMessage after showing it.
     */
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    private val _sendSuccess = MutableStateFlow(false)
    val sendSuccess: StateFlow<Boolean> = _sendSuccess.asStateFlow()

    // 是否从定向入口进入（跳过选会员步骤）
    private val _isDirectMatch = MutableStateFlow(false)
    /**
     * When true, nextStep goes from step 0 straight to step 2 and prevStep always returns to step
     * 0.
     */
    val isDirectMatch: StateFlow<Boolean> = _isDirectMatch.asStateFlow()

    // ============================================================
    // 我的题库
    // ============================================================
    // 我的题集列表
    private val _myQuestionSets = MutableStateFlow<List<MyQuestionSet>>(emptyList())
    val myQuestionSets: StateFlow<List<MyQuestionSet>> = _myQuestionSets.asStateFlow()

    // 加载题集中
    private val _isLoadingMyQuestionSets = MutableStateFlow(false)
    val isLoadingMyQuestionSets: StateFlow<Boolean> = _isLoadingMyQuestionSets.asStateFlow()

    fun clearToastMessage() {
        _toastMessage.value = null
    }

    /**
     * 加载本地我的题库（所有题集）
     */
    fun loadMyQuestionSets() {
        // If the store throws, the list is set to empty instead of keeping stale sets, and the
        // finally block always clears the loading flag.
        viewModelScope.launch {
            _isLoadingMyQuestionSets.value = true
            try {
                val sets = myQuestionSetStore.getAll()
                _myQuestionSets.value = sets
            } catch (e: Exception) {
                Log.e(TAG, "加载问题集失败", e)
                _myQuestionSets.value = emptyList()
            } finally {
                _isLoadingMyQuestionSets.value = false
            }
        }
    }

    /**
     * 导入题集到已选题
     */
    fun importQuestionSet(set: MyQuestionSet) {
        // An empty set is ignored without a message. Otherwise the current selection is replaced
        // rather than merged, the set id is kept for sendMatch, and the count is not checked here,
        // so a set of 30 items is accepted and canProceedToSelectMember then blocks it.
        if (set.items.isEmpty()) return
        _selectedQuestions.value = set.items.map { it.toSelectedMatchQuestion() }
        _sourceSetId = set.id
        _questionSource.value = 0
        _toastMessage.value = "已导入「${set.name}」，共 ${set.items.size} 道题"
    }

    // ============================================================
    // 初始化
    // ============================================================

    /**
     * 定向速配：指定目标用户时进入此分支
     * 选题完成后直接进入支付环节
     */
    fun initTargetUser(targetUserId: Long) {
        // The direct-match flag is set before the fetch runs, so the step logic switches modes at
        // once. If the fetch fails or returns null, no member is selected and sendMatch shows its
        // select-member message.
        _isDirectMatch.value = true

        viewModelScope.launch {
            try {
                // 获取目标用户信息
                val result = userRepository.getUserDetail(targetUserId)
                if (result.isSuccess) {
                    result.getOrNull()?.let { user ->
                        _selectedMember.value = user
                        _selectedMemberId.value = user.id
                    }
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载目标用户失败", e)
            }
        }
    }

    // ============================================================
    // 步骤导航
    // ============================================================

    fun goToStep(step: Int) {
        // Unlike nextStep, this does not call loadPaymentInfo when the step is 2.
        _currentStep.value = step
    }

    fun nextStep() {
        val current = _currentStep.value
        if (current < 2) {
            // In direct mode, step 0 goes to 2 and payment info loads; in normal mode 0 goes to 1
            // and 1 goes to 2, and only reaching 2 loads payment info. Step 2 never moves forward.
            if (_isDirectMatch.value && current == 0) {
                _currentStep.value = 2
                loadPaymentInfo()
            } else {
                _currentStep.value = current + 1
                if (current + 1 == 2) {
                    loadPaymentInfo()
                }
            }
        }
    }

    fun prevStep() {
        val current = _currentStep.value
        if (current > 0) {
            // In direct mode, going back from step 2 lands on 0 because step 1 is skipped; in
            // normal mode the step drops by one, and step 0 stays where it is.
            if (_isDirectMatch.value) {
                _currentStep.value = 0
            } else {
                _currentStep.value = current - 1
            }
        }
    }

    // ------------------------------------------------------------
    // 第一步逻辑：选题
    // ------------------------------------------------------------

    fun setQuestionSource(source: Int) {
        // Categories are reloaded on every source change, even if the source value is the same.
        _questionSource.value = source
        loadCategories()
    }

    fun loadCategories() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = userRepository.getMatchCategories()
                if (result.isSuccess) {
                    // A success with a null body clears the categories; a failure leaves the old
                    // list and shows the error message.
                    _categories.value = result.getOrNull() ?: emptyList()
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "获取分类失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取分类失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun selectCategory(categoryId: Int) {
        _selectedCategoryId.value = categoryId
        // Each selection starts a new load, and the last one to finish sets the system questions.
        loadSystemQuestions(categoryId)
    }

    private fun loadSystemQuestions(categoryId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = userRepository.getAdminMatchQuestions(categoryId)
                if (result.isSuccess) {
                    // Replaces the list with the questions of this one category; it does not add
                    // to questions loaded for other categories.
                    _systemQuestions.value = result.getOrNull()?.questions ?: emptyList()
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "获取问题失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取问题失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 添加系统题库题目到已选题
     */
    fun addSystemQuestion(question: MatchQuestion) {
        val current = _selectedQuestions.value
        // The duplicate check runs before the limit check, so at 20 questions a repeated question
        // shows the duplicate message. Custom questions have negative ids and never match a system
        // id.
        if (current.any { it.questionId == question.id }) {
            _toastMessage.value = "该问题已添加"
            return
        }
        if (current.size >= MAX_QUESTIONS) {
            _toastMessage.value = "最多只能添加${MAX_QUESTIONS}个问题"
            return
        }
        val newQuestion = SelectedMatchQuestion(
            questionId = question.id,
            question = question.question,
            optionA = question.optionA,
            optionB = question.optionB,
            optionC = question.optionC,
            source = "system"
        )
        // A new list is assigned so the StateFlow sees a different value and emits it.
        _selectedQuestions.value = current + newQuestion
    }

    /**
     * 提交自定义问题（需要管理员审核）
     */
    fun addCustomQuestion(
        categoryId: Int,
        questionText: String,
        optionA: String,
        optionB: String,
        optionC: String,
        correctAnswer: String? = null
    ) {
        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                val result = userRepository.createMatchQuestion(
                    CreateMatchQuestionRequest(
                        categoryId,
                        questionText,
                        optionA,
                        optionB,
                        optionC,
                        correctAnswer
                    )
                )

                if (result.isSuccess) {
                    val current = _selectedQuestions.value
                    // The limit is checked only after the server has accepted the question, so at
                    // 20 the question is created remotely but not added to this list.
                    if (current.size >= MAX_QUESTIONS) {
                        _toastMessage.value = "最多只能添加${MAX_QUESTIONS}个问题"
                        return@launch
                    }
                    // The id is the negated low 31 bits of the current time, so it is zero or
                    // negative; for example, low bits of 1000 give -1000. The entry is marked
                    // pending approval, which makes sendMatch refuse to send.
                    val newQuestion = SelectedMatchQuestion(
                        questionId = -(System.currentTimeMillis() and 0x7FFFFFFF).toInt(), // 负数标记自定义问题
                        question = questionText,
                        optionA = optionA,
                        optionB = optionB,
                        optionC = optionC,
                        source = "custom",
                        pendingApproval = true
                    )
                    _selectedQuestions.value = current + newQuestion
                    _toastMessage.value = "问题已提交，需管理员审核通过后才能使用"
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "创建失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "创建失败: ${e.message}"
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    fun removeQuestion(index: Int) {
        val current = _selectedQuestions.value
        // An index outside the list does nothing, and the list is copied so the StateFlow emits
        // the change.
        if (index in current.indices) {
            val mutable = current.toMutableList()
            mutable.removeAt(index)
            _selectedQuestions.value = mutable
        }
    }

    /**
     * 设置单道题的回答
     */
    fun setAnswer(index: Int, answer: String) {
        val current = _selectedQuestions.value.toMutableList()
        if (index in current.indices) {
            // copy keeps every other field of the question and replaces only the answer.
            current[index] = current[index].copy(answer = answer)
            _selectedQuestions.value = current
        }
    }

    /**
     * 选题步骤完成：检查题数是否在范围内且所有题目都已设置回答
     */
    fun canProceedToSelectMember(): Boolean {
        val questions = _selectedQuestions.value
        // For example, 5 questions with one answer still null return false, and 21 answered
        // questions also return false.
        return questions.size >= MIN_QUESTIONS && questions.size <= MAX_QUESTIONS &&
                questions.all { it.answer != null }
    }

    // ------------------------------------------------------------
    // 第二步逻辑：选会员
    // ------------------------------------------------------------

    /**
     * 加载会员列表
     */
    fun loadMembers() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 获取当前用户信息
                val userResult = userRepository.getCurrentUser()
                // If this call fails the gender is null, and the member request is sent with no
                // target gender.
                val currentUserGender = userResult.getOrNull()?.gender

                // 确定目标性别
                val targetGenderName = when (currentUserGender) {
                    1 -> "女"
                    2 -> "男"
                    else -> null
                }

                // 先加载被拉黑的用户ID列表
                val blockedResult = userRepository.getBlockedUserIds()
                // A failed blocked-id call keeps the previous set and shows no message, and the
                // member fetch goes on.
                if (blockedResult.isSuccess) {
                    _blockedUserIds.value = blockedResult.getOrNull() ?: emptySet()
                }

                // 获取用户列表
                val result = userRepository.getLatestMembers(100, true, targetGenderName)
                // A failure here keeps the old member list, and the message shown is the
                // repository error or a fallback.
                if (result.isSuccess) {
                    _members.value = result.getOrNull() ?: emptyList()
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "获取会员列表失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取会员列表失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun selectMember(user: User) {
        _selectedMemberId.value = user.id
        _selectedMember.value = user
    }

    fun clearSelectedMember() {
        _selectedMemberId.value = null
        _selectedMember.value = null
    }

    // =========================================================
    // 筛选功能
    // =========================================================

    /**
     * 切换筛选面板显示/隐藏
     */
    fun toggleFilters() {
        _showFilters.value = !_showFilters.value
    }

    /**
     * 关闭筛选面板
     */
    fun closeFilters() {
        _showFilters.value = false
    }

    /**
     * 设置筛选条件
     */
    fun setFilterProvince(value: String) {
        _filterProvince.value = value
    }

    fun setFilterMinAge(value: String) {
        _filterMinAge.value = value
    }

    fun setFilterMaxAge(value: String) {
        _filterMaxAge.value = value
    }

    fun setFilterEducation(value: String) {
        _filterEducation.value = value
    }

    fun setFilterMinHeight(value: String) {
        _filterMinHeight.value = value
    }

    fun setFilterMaxHeight(value: String) {
        _filterMaxHeight.value = value
    }

    fun setFilterMaritalStatus(value: String) {
        _filterMaritalStatus.value = value
    }

    /**
     * 清除所有筛选条件
     */
    fun clearAllFilters() {
        _filterProvince.value = ""
        _filterMinAge.value = ""
        _filterMaxAge.value = ""
        _filterEducation.value = ""
        _filterMinHeight.value = ""
        _filterMaxHeight.value = ""
        _filterMaritalStatus.value = ""
    }

    /**
     * 检查是否有激活的筛选条件
     */
    fun hasActiveFilters(): Boolean {
        return _filterProvince.value.isNotBlank() ||
                _filterMinAge.value.isNotBlank() ||
                _filterMaxAge.value.isNotBlank() ||
                _filterEducation.value.isNotBlank() ||
                _filterMinHeight.value.isNotBlank() ||
                _filterMaxHeight.value.isNotBlank() ||
                _filterMaritalStatus.value.isNotBlank()
    }

    /**
     * 应用筛选条件到会员列表
     */
    fun getFilteredMembers(): List<User> {
        // Each filter that is set must pass (logical AND), and an unset or unparsable number
        // filter is ignored. For example, a min age of "abc" parses to null, so age is not
        // filtered.
        val allMembers = _members.value
        val province = _filterProvince.value.trim()
        val minAge = _filterMinAge.value.trim().toIntOrNull()
        val maxAge = _filterMaxAge.value.trim().toIntOrNull()
        val education = _filterEducation.value
        val minHeight = _filterMinHeight.value.trim().toIntOrNull()
        val maxHeight = _filterMaxHeight.value.trim().toIntOrNull()
        val maritalStatus = _filterMaritalStatus.value

        // 打印筛选条件摘要
        Log.d(TAG, "=== 筛选条件 ===")
        Log.d(TAG, "  地区=$province, 最小年龄=$minAge, 最大年龄=$maxAge")
        Log.d(TAG, "  学历=$education, 最小身高=$minHeight, 最大身高=$maxHeight, 婚姻=$maritalStatus")
        Log.d(TAG, "  总会员数=${allMembers.size}")

        val result = allMembers.filter { user ->
            // 地区筛选
            if (province.isNotEmpty()) {
                // The province text matches as a case-insensitive substring of either the user's
                // province or city, so the same field also catches a city.
                val userProvince = user.province ?: ""
                val userCity = user.city ?: ""
                if (!userProvince.contains(province, ignoreCase = true) &&
                    !userCity.contains(province, ignoreCase = true)) {
                    return@filter false
                }
            }

            // 年龄范围筛选
            if (minAge != null) {
                // A missing age counts as 0, so any minimum above 0 excludes that user.
                val age = user.age ?: 0
                if (age < minAge) return@filter false
            }
            if (maxAge != null) {
                // A missing age counts as 999, so any maximum below 999 excludes that user; a user
                // with no age passes only when both age bounds are unset.
                val age = user.age ?: 999
                if (age > maxAge) return@filter false
            }

            // 学历筛选
            if (education.isNotEmpty() && user.education != education) {
                // Education and marital status are compared exactly and are not trimmed, so the
                // value must equal the user's stored string.
                return@filter false
            }

            // 身高范围筛选
            if (minHeight != null) {
                // Height uses the same defaults as age: a missing height is 0 against a minimum
                // and 999 against a maximum.
                val height = user.height ?: 0
                if (height < minHeight) return@filter false
            }
            if (maxHeight != null) {
                val height = user.height ?: 999
                if (height > maxHeight) return@filter false
            }

            // 婚姻状况筛选
            if (maritalStatus.isNotEmpty() && user.maritalStatus != maritalStatus) {
                return@filter false
            }

            true
        }

        Log.d(TAG, "  筛选结果: ${result.size} 人")
        // Per-user detail is logged only for 5 results or fewer, to keep the log short.
        if (result.size <= 5) {
            result.forEach { u ->
                Log.d(TAG, "    -> id=${u.id}, nickname=${u.nickname}, age=${u.age}, education=${u.education}, height=${u.height}, province=${u.province}, marital=${u.maritalStatus}")
            }
        }

        return result
    }

    // ------------------------------------------------------------
    // 第三步逻辑：确认支付
    // ------------------------------------------------------------

    /**
     * 加载金币余额
     */
    private fun loadCoinBalance() {
        // A failed result or a thrown exception leaves the old balance and shows no message.
        viewModelScope.launch {
            try {
                val result = userRepository.getFinanceAsset()
                if (result.isSuccess) {
                    _coinBalance.value = result.getOrNull()?.coinBalance ?: 0
                }
            } catch (e: Exception) {
                Log.e(TAG, "获取金币余额失败", e)
            }
        }
    }

    /**
     * 加载支付信息（金币余额 + 速配价格）
     */
    private fun loadPaymentInfo() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 金币余额
                val financeResult = userRepository.getFinanceAsset()
                // 速配单价
                val priceResult = userRepository.getMatchSingleCoinPrice()

                // Both calls run one after the other before either result is applied; a failed
                // call keeps the old value and sets a message, and a later failure overwrites an
                // earlier one.
                if (financeResult.isSuccess) {
                    _coinBalance.value = financeResult.getOrNull()?.coinBalance ?: 0
                } else {
                    _toastMessage.value = "获取金币余额失败"
                }

                // A null price counts as 0. The insufficiency check below then uses whatever both
                // flows hold; for example, balance 30 and price 50 set it to true, while balance
                // 50 and price 50 set it to false.
                if (priceResult.isSuccess) {
                    _matchPrice.value = priceResult.getOrNull() ?: 0
                } else {
                    _toastMessage.value = priceResult.exceptionOrNull()?.message ?: "获取速配费用失败"
                }

                // 检查金币是否充足
                _isInsufficientBalance.value = _coinBalance.value < _matchPrice.value

            } catch (e: Exception) {
                _toastMessage.value = "获取支付信息失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 发送速配邀请
     */
    fun sendMatch() {
        // The checks run in this order and stop at the first failure: a member must be selected,
        // there must be at least MIN_QUESTIONS questions, and no question may be pending approval.
        val targetUserId = _selectedMemberId.value ?: run {
            _toastMessage.value = "请先选择会员"
            return
        }

        val questions = _selectedQuestions.value
        if (questions.size < MIN_QUESTIONS) {
            _toastMessage.value = "问题数量不能少于${MIN_QUESTIONS}题"
            return
        }

        // 检查是否有待审核的自定义问题
        if (questions.any { it.pendingApproval }) {
            // Any custom question added here stays pending, so a selection that contains one
            // cannot be sent until it is removed.
            _toastMessage.value = "存在待审核问题，审核通过后才能发送"
            return
        }

        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                // 若已选题目来自题集，带上来源题集 ID
                val sourceSetId = _sourceSetId

                // The source set id is null unless a set was imported; adding or removing
                // questions after an import does not clear it. A question with no answer is sent
                // with "a".
                val request = MatchSendRequest(
                    targetUserId,
                    sourceSetId,
                    questions.map { q ->
                        MatchSendQuestion(
                            questionId = q.questionId,
                            source = q.source,
                            answer = q.answer ?: "a",
                            question = q.question,
                            optionA = q.optionA,
                            optionB = q.optionB,
                            optionC = q.optionC
                        )
                    }
                )

                val result = userRepository.sendMatch(request)
                if (result.isSuccess) {
                    // sendSuccess stays true until reset, and submitting is cleared in the finally
                    // block whatever the outcome.
                    _sendSuccess.value = true
                    _toastMessage.value = "速配邀请已发送"
                    Log.d(TAG, "速配发送成功: matchId=${result.getOrNull()?.matchId}")
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "发送失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "发送失败: ${e.message}"
                Log.e(TAG, "速配发送异常", e)
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    /**
     * 刷新金币余额并重新检查是否充足
     */
    fun refreshBalance() {
        viewModelScope.launch {
            try {
                val result = userRepository.getFinanceAsset()
                if (result.isSuccess) {
                    _coinBalance.value = result.getOrNull()?.coinBalance ?: 0
                    // The price is not fetched again, so the check uses the last price loaded by
                    // loadPaymentInfo, which is 0 if that never succeeded.
                    _isInsufficientBalance.value = _coinBalance.value < _matchPrice.value
                }
            } catch (e: Exception) {
                Log.e(TAG, "刷新余额失败", e)
            }
        }
    }

    /**
     * 重置所有状态
     */
    fun reset() {
        // Clears the flow state and filters but keeps the fetched members, blocked ids,
        // categories, saved question sets and any pending message, so the lists need no reload
        // after starting over.
        _currentStep.value = 0
        _selectedQuestions.value = emptyList()
        _sourceSetId = null
        _selectedCategoryId.value = null
        _questionSource.value = 0
        _selectedMemberId.value = null
        _selectedMember.value = null
        _coinBalance.value = 0
        _matchPrice.value = 0
        _isInsufficientBalance.value = false
        _isDirectMatch.value = false
        _sendSuccess.value = false
        _systemQuestions.value = emptyList()
        _showFilters.value = false
        clearAllFilters()
    }
}
