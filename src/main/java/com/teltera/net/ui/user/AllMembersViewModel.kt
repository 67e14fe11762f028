/*
 * Holds the state of a member-browsing screen as StateFlows and runs every repository call in
 * viewModelScope coroutines. On creation it loads the current user and then members of the
 * opposite gender, the report reasons and the blocked-id set, in parallel. The selected member is
 * shared state: detail loading, the report dialog and follow toggling all replace it, block and
 * unblock patch it, and reportUser reads it as its target. Results of follow, block and report
 * actions reach the UI through a single toast message that the UI clears after showing. Filter
 * values and the search keyword are kept as raw strings, with empty meaning unset.
 */
package com.teltera.net.ui.user

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.User
import com.teltera.net.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 全部会员页面的ViewModel
 */
@HiltViewModel
class AllMembersViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {
    
    // 会员列表
    private val _members = MutableStateFlow<List<User>>(emptyList())
    /**
     * Replaced as a whole only when a load succeeds, so a failed or throwing reload leaves the
     * previous list on screen.
     */
    val members: StateFlow<List<User>> = _members.asStateFlow()
    
    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    /**
     * Both loaders set this to true, but only the finally block in loadMembers sets it back to
     * false.
     */
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    // 选中的会员详情
    private val _selectedMember = MutableStateFlow<User?>(null)
    /**
     * This is the target that reportUser reads, so whatever was selected last gets reported. It is
     * set by loadMemberDetail, showReportDialog and toggleFollow, and patched by blockUser and
     * unblockUser.
     */
    val selectedMember: StateFlow<User?> = _selectedMember.asStateFlow()
    
    // 当前登录用户信息（用于确定查找异性）
    private val _currentUser = MutableStateFlow<User?>(null)
    /**
     * Stays null if the current-user request fails, and loadMembers then asks for members without
     * a gender restriction.
     */
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()
    
    // ========== 举报相关状态 ==========
    // 是否显示举报对话框
    private val _showReportDialog = MutableStateFlow(false)
    val showReportDialog: StateFlow<Boolean> = _showReportDialog.asStateFlow()
    
    // 举报原因列表
    private val _reportReasons = MutableStateFlow<List<String>>(emptyList())
    val reportReasons: StateFlow<List<String>> = _reportReasons.asStateFlow()
    
    // Toast消息（用于关注、举报结果提示）
    private val _toastMessage = MutableStateFlow<String?>(null)
    /**
     * Holds one message at a time. A StateFlow does not re-emit a value equal to the current one,
     * so the UI must call clearToastMessage after showing a message, or the same text set again
     * will not be delivered.
     */
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()
    
    // ========== 筛选列表相关状态 ==========
    // 是否显示筛选面板
    private val _showFilters = MutableStateFlow(false)
    val showFilters: StateFlow<Boolean> = _showFilters.asStateFlow()
    
    // 筛选条件
    private val _filterProvince = MutableStateFlow("")  // 现居省
    /**
     * Each filter is free text, and an empty string means unset. Age and height bounds are stored
     * as text and are not parsed here.
     */
    val filterProvince: StateFlow<String> = _filterProvince.asStateFlow()
    
    private val _filterMinAge = MutableStateFlow("")  // 最小年龄
    val filterMinAge: StateFlow<String> = _filterMinAge.asStateFlow()
    
    private val _filterMaxAge = MutableStateFlow("")  // 最大年龄
    val filterMaxAge: StateFlow<String> = _filterMaxAge.asStateFlow()
    
    private val _filterEducation = MutableStateFlow("")  // 学历
    val filterEducation: StateFlow<String> = _filterEducation.asStateFlow()
    
    private val _filterMinHeight = MutableStateFlow("")  // 最小身高
    val filterMinHeight: StateFlow<String> = _filterMinHeight.asStateFlow()
    
    private val _filterMaxHeight = MutableStateFlow("")  // 最大身高
    val filterMaxHeight: StateFlow<String> = _filterMaxHeight.asStateFlow()
    
    // 搜索关键字（昵称搜索）
    private val _searchKeyword = MutableStateFlow("")
    /**
     * This setter is the only writer of the keyword. clearAllFilters leaves it unchanged, yet
     * hasActiveFilters counts it.
     */
    fun setSearchKeyword(value: String) { _searchKeyword.value = value }
    val searchKeyword: StateFlow<String> = _searchKeyword.asStateFlow()
    
    private val _filterMaritalStatus = MutableStateFlow("")  // 已婚未婚
    val filterMaritalStatus: StateFlow<String> = _filterMaritalStatus.asStateFlow()
    
    // 拉黑名单（用于拉黑/取消拉黑状态管理）
    private val _blockedUserIds = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * A new immutable Set is assigned on every change, so collectors are notified.
     */
    val blockedUserIds: StateFlow<Set<Long>> = _blockedUserIds.asStateFlow()

    /**
     * All three loaders launch separate coroutines that run concurrently. The only guaranteed
     * ordering is inside loadCurrentUserAndMembers, where the current user is fetched before
     * members are loaded.
     */
    init {
        loadCurrentUserAndMembers()
        loadReportReasons()  // 加载举报原因列表
        loadBlockedUsers()   // 加载拉黑名单
    }
    
    /**
     * 加载举报原因列表
     */
    private fun loadReportReasons() {
        viewModelScope.launch {
            // The repository returns the list itself, not a Result, and the list is assigned
            // without a success check.
            _reportReasons.value = userRepository.getReportReasons()
        }
    }
    
    /**
     * 加载当前用户信息和会员列表
     * 会先获取当前用户信息，然后根据性别查找异性会员
     */
    private fun loadCurrentUserAndMembers() {
        viewModelScope.launch {
            try {
                // The loading flag is set to true here, before the user request, and is cleared by
                // the finally block of the loadMembers coroutine launched below.
                _isLoading.value = true
                Log.d("AllMembersViewModel", "开始加载当前用户信息...")
                
                // 1. 先获取当前用户信息
                val currentUserResult = userRepository.getCurrentUser()
                // The user request is suspended on before loadMembers is called, so the gender is
                // known when the member query is built. On failure the flag simply falls through
                // and the user stays unset.
                if (currentUserResult.isSuccess) {
                    _currentUser.value = currentUserResult.getOrNull()
                    Log.d("AllMembersViewModel", "当前用户信息加载成功: ${_currentUser.value?.nickname}, 性别: ${_currentUser.value?.gender}")
                }
                
                // 2. 然后加载会员列表（会根据当前用户性别查找异性）
                loadMembers()
                
            } catch (e: Exception) {
                // Members are still requested after an exception, with no current user, so the
                // query carries no gender filter.
                Log.e("AllMembersViewModel", "加载当前用户信息异常", e)
                // 即使获取当前用户失败，也尝试加载会员列表
                loadMembers()
            }
        }
    }
    
    /**
     * 加载会员列表
     * 会根据当前用户性别自动查找异性会员
     */
    fun loadMembers() {
        // Each call starts an independent coroutine. If calls overlap, each writes _members, and
        // the last one to finish wins.
        viewModelScope.launch {
            try {
                _isLoading.value = true
                Log.d("AllMembersViewModel", "开始加载会员列表...")
                
                // 根据当前用户性别确定查找的性别
                // 男用户（性别=1）找女会员（$search=女）
                // 女用户（性别=2）找男会员（$search=男）
                val oppositeGender = getOppositeGender(_currentUser.value?.gender)
                // The gender is read from the current user at launch time, so calling loadMembers
                // before the user has loaded gives a query with no gender restriction.
                Log.d("AllMembersViewModel", "当前用户性别: ${_currentUser.value?.gender}, 查找异性: $oppositeGender")
                
                // 调用Repository获取会员列表
                val result = userRepository.getLatestMembers(
                    limit = 100,
                    excludeAdmin = true,
                    gender = oppositeGender
                )
                
                // A success with a null payload empties the list, while a failure only logs and
                // keeps the current list.
                if (result.isSuccess) {
                    val memberList = result.getOrNull() ?: emptyList()
                    _members.value = memberList
                    Log.d("AllMembersViewModel", "会员列表加载成功，数量: ${memberList.size}")
                } else {
                    Log.e("AllMembersViewModel", "会员列表加载失败: ${result.exceptionOrNull()?.message ?: "未知错误"}")
                }
            } catch (e: Exception) {
                Log.e("AllMembersViewModel", "会员列表加载异常", e)
            } finally {
                // Runs on success, failure and exception alike, so the spinner always stops once
                // this load ends.
                _isLoading.value = false
            }
        }
    }
    
    /**
     * 获取异性性别
     * @param currentUserGender 当前用户性别：1=男，2=女
     * @return 异性性别字符串：男/女
     */
    private fun getOppositeGender(currentUserGender: Int?): String? {
        // Example: gender 1 gives "女" and gender 2 gives "男". A null, 0 or any other value gives
        // null, which is passed to getLatestMembers as gender = null.
        return when(currentUserGender) {
            1 -> "女"  // 男用户找女会员
            2 -> "男"  // 女用户找男会员
            else -> null  // 未设置性别时，不限制
        }
    }
    
    /**
     * 加载会员详情
     * @param userId 用户ID
     */
    fun loadMemberDetail(userId: Long) {
        // Nothing is cleared up front, so the previous selection stays visible until the new
        // detail arrives and is never replaced if the load fails.
        viewModelScope.launch {
            try {
                Log.d("AllMembersViewModel", "开始加载会员详情，用户ID: $userId")
                
                // The returned detail carries the follow state, and toggleFollow later uses it to
                // choose between follow and unfollow.
                val result = userRepository.getUserDetail(userId)
                if (result.isSuccess) {
                    val userDetail = result.getOrNull()
                    // A success with a null body leaves the current selection unchanged.
                    if (userDetail != null) {
                        // 直接保存获取到的用户详情，包含关注状态
                        _selectedMember.value = userDetail
                        Log.d("AllMembersViewModel", "会员详情加载成功: ${userDetail.nickname}, 关注状态: ${userDetail.isFollowed}")
                    }
                } else {
                    Log.e("AllMembersViewModel", "会员详情加载失败: ${result.exceptionOrNull()?.message ?: "未知错误"}")
                }
            } catch (e: Exception) {
                Log.e("AllMembersViewModel", "会员详情加载异常", e)
            }
        }
    }
    
    /**
     * 清除选中的会员
     */
    fun clearSelectedMember() {
        // After this, reportUser fails with a "no user selected" toast until another member is
        // selected.
        _selectedMember.value = null
    }
    
    // ========== 筛选相关方法 ==========
    
    /**
     * 切换筛选面板显示状态
     */
    fun toggleFilters() {
        // A read-modify-write on the current value. Calling it twice returns the panel to its
        // original state.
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
    fun setFilterProvince(value: String) { _filterProvince.value = value }
    /**
     * The values are stored verbatim. For example, "abc" as a minimum age is accepted and counts
     * as an active filter.
     */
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
        // Resets the seven filter fields to empty, but leaves the search keyword and the panel
        // visibility as they are.
        _filterProvince.value = ""
        _filterMinAge.value = ""
        _filterMaxAge.value = ""
        _filterEducation.value = ""
        _filterMinHeight.value = ""
        _filterMaxHeight.value = ""
        _filterMaritalStatus.value = ""
    }
    
    /**
     * 检查是否有任何筛选条件激活
     */
    fun hasActiveFilters(): Boolean {
        // Blank values count as inactive. Example: province "  " with everything else empty gives
        // false, while a search keyword of "a" alone gives true.
        return _filterProvince.value.isNotBlank() || 
               _filterMinAge.value.isNotBlank() || 
               _filterMaxAge.value.isNotBlank() || 
               _filterEducation.value.isNotBlank() || 
               _filterMinHeight.value.isNotBlank() || 
               _filterMaxHeight.value.isNotBlank() || 
               _filterMaritalStatus.value.isNotBlank() ||
               _searchKeyword.value.isNotBlank()
    }
    
    // ========== 拉黑功能相关方法 ==========
    
    /**
     * 加载拉黑名单
     */
    private fun loadBlockedUsers() {
        viewModelScope.launch {
            try {
                val result = userRepository.getBlockedUserIds()
                if (result.isSuccess) {
                    // A success with a null payload gives an empty set, and a failure leaves the
                    // current set unchanged.
                    _blockedUserIds.value = result.getOrNull() ?: emptySet()
                }
            } catch (e: Exception) {
                Log.e("AllMembersViewModel", "加载拉黑列表失败", e)
            }
        }
    }
    
    /**
     * 拉黑用户
     */
    fun blockUser(user: User) {
        // The set and the selected member are updated only after the server confirms, so there is
        // no rollback path to handle.
        viewModelScope.launch {
            try {
                val result = userRepository.blockUser(user.id)
                if (result.isSuccess) {
                    // 更新拉黑列表
                    _blockedUserIds.value = _blockedUserIds.value + user.id
                    _toastMessage.value = "已拉黑"
                    // 更新选中用户的状态
                    _selectedMember.value?.takeIf { it.id == user.id }?.let {
                        _selectedMember.value = it.copy(isBlocked = true)
                    }
                    Log.d("AllMembersViewModel", "拉黑成功: ${user.nickname}")
                } else {
                    _toastMessage.value = "拉黑失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "拉黑失败: ${e.message}"
            }
        }
    }
    
    /**
     * 取消拉黑
     */
    fun unblockUser(user: User) {
        viewModelScope.launch {
            try {
                val result = userRepository.unblockUser(user.id)
                if (result.isSuccess) {
                    // 更新拉黑列表
                    _blockedUserIds.value = _blockedUserIds.value - user.id
                    _toastMessage.value = "已取消拉黑"
                    // 更新选中用户的状态
                    _selectedMember.value?.takeIf { it.id == user.id }?.let {
                        _selectedMember.value = it.copy(isBlocked = false)
                    }
                    Log.d("AllMembersViewModel", "取消拉黑成功: ${user.nickname}")
                } else {
                    _toastMessage.value = "取消拉黑失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "取消拉黑失败: ${e.message}"
            }
        }
    }
    
    /**
     * 切换关注状态 - 调用API
     * @param user 用户对象
     */
    fun toggleFollow(user: User) {
        viewModelScope.launch {
            try {
                // The direction comes from the passed user's flag, not from _selectedMember. On
                // success the selection becomes a copy of this passed user with the flag flipped.
                if (user.isFollowed) {
                    // 当前已关注，执行取消关注
                    val result = userRepository.unfollowUser(user.id)
                    if (result.isSuccess) {
                        // Replaces the selection even if a different member was selected when this
                        // call started.
                        _selectedMember.value = user.copy(isFollowed = false)
                        _toastMessage.value = "已取消关注"
                        Log.d("AllMembersViewModel", "取消关注成功: ${user.nickname}")
                    } else {
                        _toastMessage.value = "取消关注失败"
                        Log.e("AllMembersViewModel", "取消关注失败")
                    }
                } else {
                    // 当前未关注，执行关注
                    val result = userRepository.followUser(user.id)
                    if (result.isSuccess) {
                        _selectedMember.value = user.copy(isFollowed = true)
                        _toastMessage.value = "关注成功"
                        Log.d("AllMembersViewModel", "关注成功: ${user.nickname}")
                    } else {
                        _toastMessage.value = "关注失败"
                        Log.e("AllMembersViewModel", "关注失败")
                    }
                }
            } catch (e: Exception) {
                _toastMessage.value = "操作失败: ${e.message}"
                Log.e("AllMembersViewModel", "关注操作异常", e)
            }
        }
    }
    
    /**
     * 显示举报对话框
     * @param user 被举报的用户
     */
    fun showReportDialog(user: User) {
        // Setting the selection here is what gives reportUser its target. The order relative to
        // opening the dialog matters only in that both are set before the user can submit.
        _selectedMember.value = user
        _showReportDialog.value = true
    }
    
    /**
     * 关闭举报对话框
     */
    fun dismissReportDialog() {
        // The selection is kept, so a later reportUser still targets the same member.
        _showReportDialog.value = false
    }
    
    /**
     * 提交举报
     * @param reason 举报原因
     * @param description 举报描述（可选）
     */
    fun reportUser(reason: String, description: String?) {
        viewModelScope.launch {
            try {
                // Read when the coroutine runs, not when reportUser was called, so a selection
                // change in between changes the target.
                val targetUser = _selectedMember.value
                if (targetUser == null) {
                    _toastMessage.value = "举报失败：未选中用户"
                    Log.e("AllMembersViewModel", "举报失败: _selectedMember 为 null")
                    // Returns early without calling the repository. The toast is the only signal
                    // to the UI.
                    return@launch
                }
                
                // 调用Repository提交举报
                val result = userRepository.reportUser(
                    userId = targetUser.id,
                    reason = reason,
                    description = description
                )
                
                if (result.isSuccess) {
                    _toastMessage.value = "举报已提交，感谢您的反馈"
                    Log.d("AllMembersViewModel", "举报成功: ${targetUser.nickname}, 原因: $reason")
                } else {
                    // Prefers the failure's own message, and the fixed fallback text is used only
                    // when that message is null.
                    val message = result.exceptionOrNull()?.message ?: "举报失败，请稍后重试"
                    _toastMessage.value = message
                    Log.e("AllMembersViewModel", "举报失败: $message")
                }
            } catch (e: Exception) {
                _toastMessage.value = "举报失败: ${e.message}"
                Log.e("AllMembersViewModel", "举报异常", e)
            }
        }
    }
    
    /**
     * 清除Toast消息
     */
    fun clearToastMessage() {
        // Setting null marks the message as consumed, so the next message, even one identical to
        // the last, is emitted again.
        _toastMessage.value = null
    }

    /**
     * 复制用户信息并覆盖关注/拉黑状态，未传入的状态保持原值
     */
    private fun User.copy(isFollowed: Boolean? = null, isBlocked: Boolean? = null): User {
        // Rebuilds the User field by field. A null argument keeps the current value. Example:
        // copy(isFollowed = true) on a blocked user gives isFollowed true and isBlocked still
        // true.
        return User(
            id = id,
            nickname = nickname,
            avatar = avatar,
            gender = gender,
            age = age,
            realNameVerified = realNameVerified,
            education = education,
            maritalStatus = maritalStatus,
            province = province,
            city = city,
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
            role = role,
            phone = phone,
            username = username,
            usernameLastModified = usernameLastModified,
            lifePhotos = lifePhotos,
            isFollowed = isFollowed ?: this.isFollowed,
            isBlocked = isBlocked ?: this.isBlocked
        )
    }
}
