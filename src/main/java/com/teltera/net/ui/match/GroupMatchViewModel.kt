/*
 * Drives a three-step group match flow. Step 0 builds a list of 5 to 20 answered questions from
 * system categories, custom submissions or a locally stored question set. Step 1 picks target
 * members from a fetched member list, narrowed by local filters. Step 2 prices the send and
 * submits it. Each piece of state is a private MutableStateFlow exposed read-only. Repository
 * calls run in viewModelScope and report failures through toastMessage, which the UI clears with
 * clearToastMessage. Pricing is loaded only when nextStep moves from step 1 to step 2, so jumping
 * there with goToStep skips it.
 */
package com.teltera.net.ui.match

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.CreateMatchQuestionRequest
import com.teltera.net.data.model.MatchCategory
import com.teltera.net.data.model.MatchGroupSendRequest
import com.teltera.net.data.model.MatchQuestion
import com.teltera.net.data.model.MatchSendQuestion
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

@HiltViewModel
class GroupMatchViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val myQuestionSetStore: MyQuestionSetStore
) : ViewModel() {

    /**
     * Set only by importQuestionSet and cleared only by reset. Adding or removing questions
     * afterwards does not touch it, so an edited imported list is still sent with this setId.
     */
    private var _sourceSetId: String? = null

    init {
        // Fetches the balance once when the view model is created. A failure is only logged.
        loadCoinBalance()
    }

    /**
     * Step index; nextStep and prevStep keep it within 0..2, but goToStep stores any value it is
     * given.
     */
    private val _currentStep = MutableStateFlow(0)
    val currentStep: StateFlow<Int> = _currentStep.asStateFlow()

    /**
     * The questions in send order; the index arguments of removeQuestion and setAnswer refer to
     * positions in this list.
     */
    private val _selectedQuestions = MutableStateFlow<List<SelectedMatchQuestion>>(emptyList())
    val selectedQuestions: StateFlow<List<SelectedMatchQuestion>> = _selectedQuestions.asStateFlow()

    private val _categories = MutableStateFlow<List<MatchCategory>>(emptyList())
    val categories: StateFlow<List<MatchCategory>> = _categories.asStateFlow()

    // 选中的分类ID
    private val _selectedCategoryId = MutableStateFlow<Int?>(null)
    val selectedCategoryId: StateFlow<Int?> = _selectedCategoryId.asStateFlow()

    // 系统问题列表
    private val _systemQuestions = MutableStateFlow<List<MatchQuestion>>(emptyList())
    val systemQuestions: StateFlow<List<MatchQuestion>> = _systemQuestions.asStateFlow()

    // 出题来源Tab: 0=系统题, 1=自定义题
    private val _questionSource = MutableStateFlow(0)
    val questionSource: StateFlow<Int> = _questionSource.asStateFlow()

    private val _members = MutableStateFlow<List<User>>(emptyList())
    val members: StateFlow<List<User>> = _members.asStateFlow()

    /**
     * Kept in step with selectedMembers by toggleMemberSelection and clearSelectedMembers;
     * calculateTotalCost counts this set, not the list.
     */
    private val _selectedMemberIds = MutableStateFlow<Set<Long>>(emptySet())
    val selectedMemberIds: StateFlow<Set<Long>> = _selectedMemberIds.asStateFlow()

    private val _selectedMembers = MutableStateFlow<List<User>>(emptyList())
    val selectedMembers: StateFlow<List<User>> = _selectedMembers.asStateFlow()

    // 不看类型的用户 ID 列表（用于过滤）
    private val _blockedUserIds = MutableStateFlow<Set<Long>>(emptySet())
    val blockedUserIds: StateFlow<Set<Long>> = _blockedUserIds.asStateFlow()

    // 筛选条件状态
    private val _showFilters = MutableStateFlow(false)
    val showFilters: StateFlow<Boolean> = _showFilters.asStateFlow()

    /**
     * Filters are kept as raw text; the numeric ones are parsed only in getFilteredMembers, where
     * unparseable text counts as no bound.
     */
    private val _filterProvince = MutableStateFlow("")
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

    private val _coinBalance = MutableStateFlow(0)
    val coinBalance: StateFlow<Int> = _coinBalance.asStateFlow()

    private val _pricePerPerson = MutableStateFlow(0)
    val pricePerPerson: StateFlow<Int> = _pricePerPerson.asStateFlow()

    private val _minCharge = MutableStateFlow(0)
    val minCharge: StateFlow<Int> = _minCharge.asStateFlow()

    /**
     * Holds the member count used in the last cost calculation.
     */
    private val _baseCount = MutableStateFlow(0)
    val baseCount: StateFlow<Int> = _baseCount.asStateFlow()

    private val _totalCost = MutableStateFlow(0)
    val totalCost: StateFlow<Int> = _totalCost.asStateFlow()

    /**
     * Recomputed only inside calculateTotalCost, so a send that changes the balance leaves it as
     * last computed.
     */
    private val _isInsufficientBalance = MutableStateFlow(false)
    val isInsufficientBalance: StateFlow<Boolean> = _isInsufficientBalance.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    /**
     * One-shot message for the UI. StateFlow skips equal values, so the same text set twice
     * without clearToastMessage in between is delivered only once.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()
    fun clearToastMessage() { _toastMessage.value = null }

    // 发送成功标志
    private val _sendSuccess = MutableStateFlow(false)
    /**
     * Turns true only after a successful send and goes back to false only in reset.
     */
    val sendSuccess: StateFlow<Boolean> = _sendSuccess.asStateFlow()

    // ===== 我的问题集（Step0 一键导入）=====
    private val _myQuestionSets = MutableStateFlow<List<MyQuestionSet>>(emptyList())
    val myQuestionSets: StateFlow<List<MyQuestionSet>> = _myQuestionSets.asStateFlow()

    private val _isLoadingMyQuestionSets = MutableStateFlow(false)
    val isLoadingMyQuestionSets: StateFlow<Boolean> = _isLoadingMyQuestionSets.asStateFlow()

    /**
     * 加载我的问题集列表（本地存储）
     */
    fun loadMyQuestionSets() {
        // Reads from local storage, not the repository; any exception replaces the list with an
        // empty one instead of keeping stale entries.
        viewModelScope.launch {
            _isLoadingMyQuestionSets.value = true
            try {
                _myQuestionSets.value = myQuestionSetStore.getAll()
            } catch (e: Exception) {
                Log.e("GroupMatchVM", "加载问题集失败", e)
                _myQuestionSets.value = emptyList()
            } finally {
                _isLoadingMyQuestionSets.value = false
            }
        }
    }

    /**
     * 导入问题集：将问题集的题目直接填入 selectedQuestions
     * 导入后停留在当前步骤
     */
    fun importQuestionSet(set: MyQuestionSet) {
        // An empty set is ignored entirely: no toast, and the question list and source set ID stay
        // unchanged.
        if (set.items.isEmpty()) return
        val imported = set.items.map { it.toSelectedMatchQuestion() }
        // Replaces rather than appends, and MAX_QUESTIONS is not checked here. A set of 25 items
        // imports all 25, and canProceedToSelectMember then returns false until some are removed.
        _selectedQuestions.value = imported
        _sourceSetId = set.id           // 记录来源套ID，发送时传给后端
        // 自动切到"系统题"库（已被问题集填入）
        _questionSource.value = 0
        _toastMessage.value = "已导入「${set.name}」，共 ${set.items.size} 道题"
    }

    /**
     * 切换步骤
     */
    fun goToStep(step: Int) {
        _currentStep.value = step
    }

    /**
     * 下一步
     */
    fun nextStep() {
        val current = _currentStep.value
        // Moves forward only below step 2. From step 1 it advances to 2 and loads pricing; at step
        // 2 the call does nothing. Question and member checks are left to the caller.
        if (current < 2) {
            _currentStep.value = current + 1
            // 进入支付步骤时加载支付信息
            if (current + 1 == 2) {
                loadPaymentInfo()
            }
        }
    }

    /**
     * 上一步
     */
    fun prevStep() {
        val current = _currentStep.value
        if (current > 0) {
            _currentStep.value = current - 1
        }
    }

    /**
     * 切换出题来源Tab
     */
    fun setQuestionSource(source: Int) {
        _questionSource.value = source
        // Categories are refetched on every tab change, whichever source was chosen.
        loadCategories()
    }

    /**
     * 加载问题分类
     */
    fun loadCategories() {
        viewModelScope.launch {
            // isLoading is shared with the other loaders, so whichever request finishes first
            // turns it off.
            _isLoading.value = true
            try {
                val result = userRepository.getMatchCategories()
                if (result.isSuccess) {
                    _categories.value = result.getOrNull() ?: emptyList()
                } else {
                    // On failure the previous categories stay visible; only a toast is shown.
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "获取分类失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取分类失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 选择分类
     */
    fun selectCategory(categoryId: Int) {
        _selectedCategoryId.value = categoryId
        // The category ID is stored before the request, so the highlighted category changes even
        // if loading its questions fails.
        loadSystemQuestions(categoryId)
    }

    /**
     * 加载系统问题
     */
    private fun loadSystemQuestions(categoryId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = userRepository.getAdminMatchQuestions(categoryId)
                if (result.isSuccess) {
                    // A successful call with a null body clears the list.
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
     * 添加系统问题
     */
    fun addSystemQuestion(question: MatchQuestion) {
        val current = _selectedQuestions.value.toMutableList()
        // The duplicate check runs before the size check. Adding a question already in the list
        // reports it as added even when the list is full.
        if (current.any { it.questionId == question.id }) {
            _toastMessage.value = "该问题已添加"
            return
        }
        if (current.size >= MAX_QUESTIONS) {
            _toastMessage.value = "最多只能添加${MAX_QUESTIONS}个问题"
            return
        }
        
        val selectedQuestion = SelectedMatchQuestion(
            questionId = question.id,
            question = question.question,
            optionA = question.optionA,
            optionB = question.optionB,
            optionC = question.optionC,
            source = "system"
        )
        _selectedQuestions.value = current + selectedQuestion
    }

    /**
     * 添加自定义问题（需要审核）
     */
    fun addCustomQuestion(
        categoryId: Int,
        questionText: String,
        optionA: String,
        optionB: String,
        optionC: String,
        correctAnswer: String? = null
    ) {
        // Sends the question to the server first; it joins the local list only after the server
        // accepts it.
        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                val request = CreateMatchQuestionRequest(
                    categoryId = categoryId,
                    question = questionText,
                    optionA = optionA,
                    optionB = optionB,
                    optionC = optionC,
                    correctAnswer = correctAnswer
                )
                val result = userRepository.createMatchQuestion(request)
                if (result.isSuccess) {
                    val current = _selectedQuestions.value.toMutableList()
                    // The limit is checked after the server call. At 20 questions the question has
                    // already been created remotely but is not added here.
                    if (current.size >= MAX_QUESTIONS) {
                        _toastMessage.value = "最多只能添加${MAX_QUESTIONS}个问题"
                        return@launch
                    }
                    
                    val selectedQuestion = SelectedMatchQuestion(
                        questionId = -(System.currentTimeMillis() and 0x7FFFFFFF).toInt(),
                        question = questionText,
                        optionA = optionA,
                        optionB = optionB,
                        optionC = optionC,
                        source = "custom",
                        pendingApproval = true
                    )
                    _selectedQuestions.value = current + selectedQuestion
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

    /**
     * 删除问题
     */
    fun removeQuestion(index: Int) {
        val current = _selectedQuestions.value.toMutableList()
        // An out-of-range index is ignored silently.
        if (index in current.indices) {
            current.removeAt(index)
            _selectedQuestions.value = current
        }
    }

    /**
     * 设置问题答案
     */
    fun setAnswer(index: Int, answer: String) {
        val current = _selectedQuestions.value.toMutableList()
        if (index in current.indices) {
            // copy keeps every other field, so only the chosen answer changes.
            current[index] = current[index].copy(answer = answer)
            _selectedQuestions.value = current
        }
    }

    /**
     * 验证问题数量是否符合要求 (5-20) 且均已设置答案
     */
    fun canProceedToSelectMember(): Boolean {
        val questionCount = _selectedQuestions.value.size
        val allAnswered = _selectedQuestions.value.all { it.answer != null }
        // Needs both the count bounds and an answer on each question. For example, 5 questions
        // with one unanswered gives false, and 4 answered questions also give false.
        return questionCount >= MIN_QUESTIONS && questionCount <= MAX_QUESTIONS && allAnswered
    }

    /**
     * 加载目标用户列表（仅异性）
     */
    fun loadMembers() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 获取当前用户信息以确定性别
                val myUser = userRepository.getCurrentUser().getOrNull()
                val myGender = myUser?.gender
                // 异性筛选: 性别1->只看女, 性别2->只看男
                val oppositeGender = when (myGender) {
                    1 -> "女"
                    2 -> "男"
                    else -> null
                }
                // 获取不看类型用户 ID 列表
                val blockedResult = userRepository.getBlockedUserIds()
                // If the blocked-ID request fails, the previous set is kept without a toast.
                if (blockedResult.isSuccess) {
                    _blockedUserIds.value = blockedResult.getOrNull() ?: emptySet()
                }
                // Fetches at most 100 members, without admins. Filtering beyond gender is done
                // locally by getFilteredMembers.
                val result = userRepository.getLatestMembers(
                    limit = 100,
                    excludeAdmin = true,
                    gender = oppositeGender
                )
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

    /**
     * 选择/取消选择成员
     */
    fun toggleMemberSelection(user: User) {
        val currentIds = _selectedMemberIds.value.toMutableSet()
        val currentMembers = _selectedMembers.value.toMutableList()
        
        // Membership is decided by ID, so a different User instance with the same ID also
        // deselects. removeAll drops every list entry with that ID.
        if (currentIds.contains(user.id)) {
            currentIds.remove(user.id)
            currentMembers.removeAll { it.id == user.id }
        } else {
            currentIds.add(user.id)
            currentMembers.add(user)
        }
        
        _selectedMemberIds.value = currentIds
        _selectedMembers.value = currentMembers
    }

    /**
     * 清空选中的成员
     */
    fun clearSelectedMembers() {
        _selectedMemberIds.value = emptySet()
        _selectedMembers.value = emptyList()
    }

    /**
     * 切换筛选面板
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
     * 更新筛选条件
     */
    fun setFilterProvince(value: String) { _filterProvince.value = value }
    fun setFilterMinAge(value: String) { _filterMinAge.value = value }
    fun setFilterMaxAge(value: String) { _filterMaxAge.value = value }
    fun setFilterEducation(value: String) { _filterEducation.value = value }
    fun setFilterMinHeight(value: String) { _filterMinHeight.value = value }
    fun setFilterMaxHeight(value: String) { _filterMaxHeight.value = value }
    fun setFilterMaritalStatus(value: String) { _filterMaritalStatus.value = value }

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
        // A filter made only of spaces counts as inactive here.
        return _filterProvince.value.isNotBlank() ||
                _filterMinAge.value.isNotBlank() ||
                _filterMaxAge.value.isNotBlank() ||
                _filterEducation.value.isNotBlank() ||
                _filterMinHeight.value.isNotBlank() ||
                _filterMaxHeight.value.isNotBlank() ||
                _filterMaritalStatus.value.isNotBlank()
    }

    /**
     * 获取经过筛选的会员列表（本地 filter 作为补充）
     */
    fun getFilteredMembers(): List<User> {
        val allMembers = _members.value
        val province = _filterProvince.value.trim()
        val minAge = _filterMinAge.value.trim().toIntOrNull()
        val maxAge = _filterMaxAge.value.trim().toIntOrNull()
        val education = _filterEducation.value
        val minHeight = _filterMinHeight.value.trim().toIntOrNull()
        val maxHeight = _filterMaxHeight.value.trim().toIntOrNull()
        val maritalStatus = _filterMaritalStatus.value

        return allMembers.filter { member ->
            if (province.isNotEmpty()) {
                // The province filter is a case-insensitive substring match against either the
                // province or the city, so one text box covers both.
                val matchProvince = member.province?.contains(province, ignoreCase = true) == true
                val matchCity = member.city?.contains(province, ignoreCase = true) == true
                if (!matchProvince && !matchCity) return@filter false
            }
            // A missing age is treated as 0 against a minimum and 999 against a maximum, so
            // members without an age fail any age bound. With minAge 20 and no age, 0 < 20
            // excludes the member. Height is handled the same way below.
            if (minAge != null && (member.age ?: 0) < minAge) return@filter false
            if (maxAge != null && (member.age ?: 999) > maxAge) return@filter false
            // Education and marital status need an exact match, are not trimmed, and are skipped
            // only when empty.
            if (education.isNotEmpty() && member.education != education) return@filter false
            if (minHeight != null && (member.height ?: 0) < minHeight) return@filter false
            if (maxHeight != null && (member.height ?: 999) > maxHeight) return@filter false
            if (maritalStatus.isNotEmpty() && member.maritalStatus != maritalStatus) return@filter false
            true
        }
    }

    /**
     * 加载用户金币余额
     */
    private fun loadCoinBalance() {
        viewModelScope.launch {
            try {
                val result = userRepository.getFinanceAsset()
                if (result.isSuccess) {
                    // A successful call with a null body sets the balance to 0.
                    _coinBalance.value = result.getOrNull()?.coinBalance ?: 0
                }
            } catch (e: Exception) {
                Log.e("GroupMatchVM", "获取金币余额失败", e)
            }
        }
    }

    /**
     * 加载支付信息
     */
    private fun loadPaymentInfo() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // 获取金币余额
                val balanceResult = userRepository.getFinanceAsset()
                val priceResult = userRepository.getMatchGroupCoinPricePerPerson()
                val minChargeResult = userRepository.getMatchGroupMinCharge()

                if (balanceResult.isSuccess) {
                    _coinBalance.value = balanceResult.getOrNull()?.coinBalance ?: 0
                }

                if (priceResult.isSuccess) {
                    // A missing or failed price falls back to 1 coin per member.
                    _pricePerPerson.value = priceResult.getOrNull() ?: 1
                } else {
                    _pricePerPerson.value = 1 // 默认1金币/人
                }

                if (minChargeResult.isSuccess) {
                    // A missing or failed minimum charge falls back to 10 coins.
                    _minCharge.value = minChargeResult.getOrNull() ?: 10
                } else {
                    _minCharge.value = 10 // 默认保底费 10 金币
                }

                // Uses the selection as it stands now. Changing members later does not reprice
                // until refreshBalance succeeds or step 2 is entered again from step 1.
                calculateTotalCost()
            } catch (e: Exception) {
                _toastMessage.value = "获取支付信息失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 计算总费用
     * 公式：max(每人费用 × 选中人数, 保底费)
     */
    private fun calculateTotalCost() {
        val memberCount = _selectedMemberIds.value.size
        val calculated = _pricePerPerson.value * memberCount
        _baseCount.value = memberCount
        // Total is the larger of price times members and the minimum charge. At 1 coin for 3
        // members with a minimum of 10, the total is max(3, 10) = 10; at 2 coins for 8 members it
        // is 16.
        _totalCost.value = maxOf(calculated, _minCharge.value)
        _isInsufficientBalance.value = _coinBalance.value < _totalCost.value
    }

    /**
     * 发送群发速配
     */
    fun sendGroupMatch() {
        val memberIds = _selectedMemberIds.value.toList()
        // Checks run in order: member count, then minimum question count, then pending approval.
        // The maximum count and missing answers are not checked here.
        if (memberIds.size < MIN_MEMBERS) {
            _toastMessage.value = "群发速配至少需要选择${MIN_MEMBERS}位会员"
            return
        }
        
        val questions = _selectedQuestions.value
        if (questions.size < MIN_QUESTIONS) {
            _toastMessage.value = "问题数量不能少于${MIN_QUESTIONS}题"
            return
        }
        
        val hasPendingApproval = questions.any { it.pendingApproval }
        if (hasPendingApproval) {
            _toastMessage.value = "存在待审核问题，审核通过后才能发送"
            return
        }
        
        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                val selectedQuestions = questions.map { q ->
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
                
                val request = MatchGroupSendRequest(
                    targetUserIds = memberIds,
                    setId = _sourceSetId,
                    questions = selectedQuestions
                )
                
                val result = userRepository.sendGroupMatch(request)
                if (result.isSuccess) {
                    val response = result.getOrNull()
                    // 更新金币余额
                    if (response != null) {
                        // The server's figures replace the local total and balance;
                        // isInsufficientBalance is not recomputed from them.
                        _totalCost.value = response.totalCost
                        _coinBalance.value = response.coinBalance
                    }
                    _sendSuccess.value = true
                    // If the response body is null, the count shown falls back to the number of
                    // selected IDs.
                    val targetCount = response?.targetCount ?: memberIds.size
                    _toastMessage.value = "已向${targetCount}位会员发送群发速配"
                    Log.d("GroupMatchVM", "群发速配成功: matchIds=${response?.matchIds}")
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "发送失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "发送失败: ${e.message}"
                Log.e("GroupMatchVM", "群发速配发送异常", e)
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    /**
     * 刷新余额
     */
    fun refreshBalance() {
        viewModelScope.launch {
            try {
                val result = userRepository.getFinanceAsset()
                // The total is recomputed only when the balance call succeeds.
                if (result.isSuccess) {
                    _coinBalance.value = result.getOrNull()?.coinBalance ?: 0
                    calculateTotalCost()
                }
            } catch (e: Exception) {
                Log.e("GroupMatchVM", "刷新余额失败", e)
            }
        }
    }

    /**
     * 重置状态
     */
    fun reset() {
        // Clears the question, member, pricing and filter state. The member list, categories,
        // blocked IDs, stored question sets, toast and loading flags are kept. Pricing stays at 0
        // until nextStep enters step 2 again.
        _currentStep.value = 0
        _selectedQuestions.value = emptyList()
        _sourceSetId = null
        _selectedCategoryId.value = null
        _questionSource.value = 0
        _selectedMemberIds.value = emptySet()
        _selectedMembers.value = emptyList()
        _coinBalance.value = 0
        _pricePerPerson.value = 0
        _minCharge.value = 0
        _totalCost.value = 0
        _isInsufficientBalance.value = false
        _sendSuccess.value = false
        _systemQuestions.value = emptyList()
        _showFilters.value = false
        clearAllFilters()
    }

    companion object {
        /**
         * The question limits apply to the send flow, and the member minimum is checked only in
         * sendGroupMatch.
         */
        const val MAX_QUESTIONS = 20
        const val MIN_MEMBERS = 2
        const val MIN_QUESTIONS = 5
        private const val TAG = "GroupMatchVM"
    }
}
