/*
 * Backs the home screen by loading the current user, members of the opposite gender, the latest
 * posts, announcements, the block list and report reasons, and by running the follow, block and
 * report actions. Each loader and action launches its own coroutine in viewModelScope, calls a
 * repository that returns a Result, and writes the outcome into a private MutableStateFlow that
 * the UI reads through a read-only StateFlow. The member list is the only load that waits on
 * another: it runs after the current-user request finishes, because the opposite gender is worked
 * out from that user. The selected member is shared state. Detail loading, the report dialog,
 * reporting, following and blocking all read or write it, so reportUser needs showReportDialog or
 * loadMemberDetail to have set a user first.
 */
package com.teltera.net.ui.home

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User
import com.teltera.net.data.repository.PostRepository
import com.teltera.net.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Hilt builds this class through the injected constructor, supplying both repositories, so screens
 * should get it from Hilt rather than constructing it themselves.
 */
@HiltViewModel
class HomeViewModel @Inject constructor(
    private val postRepository: PostRepository,
        private val userRepository: UserRepository
) : ViewModel() {

    // 最新会员列表
    private val _latestMembers = MutableStateFlow<List<User>>(emptyList())
    /**
     * Each private mutable flow has a read-only view like this one, so only this class's methods
     * can change the state the UI observes.
     */
    val latestMembers: StateFlow<List<User>> = _latestMembers.asStateFlow()

    // 最新帖子列表
    private val _latestPosts = MutableStateFlow<List<Post>>(emptyList())
    val latestPosts: StateFlow<List<Post>> = _latestPosts.asStateFlow()

    // 系统公告列表（与帖子分离）
    private val _announcements = MutableStateFlow<List<Post>>(emptyList())
    val announcements: StateFlow<List<Post>> = _announcements.asStateFlow()

    /**
     * This holds the member being viewed or reported. reportUser takes its target from here, and
     * the block, unblock and follow actions rewrite it with updated flags.
     */
    private val _selectedMember = MutableStateFlow<User?>(null)
    val selectedMember: StateFlow<User?> = _selectedMember.asStateFlow()

    // 当前用户信息（用于获取性别）
    private val _currentUser = MutableStateFlow<User?>(null)
    /**
     * This stays null if getCurrentUser fails or succeeds with null, and loadLatestMembers then
     * applies no gender filter.
     */
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()

    // 举报弹窗状态
    private val _showReportDialog = MutableStateFlow(false)
    val showReportDialog: StateFlow<Boolean> = _showReportDialog.asStateFlow()

    // Toast消息
    private val _toastMessage = MutableStateFlow<String?>(null)
    /**
     * This holds one message at a time, so a newer action's message replaces an unread one until
     * the UI calls clearToastMessage.
     */
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    // 拉黑用户ID集合
    private val _blockedUserIds = MutableStateFlow<Set<Long>>(emptySet())
    /**
     * loadBlockedUsers, blockUser and unblockUser update this set together with blockedUsers, so
     * both always describe the same users.
     */
    val blockedUserIds: StateFlow<Set<Long>> = _blockedUserIds.asStateFlow()

    // 拉黑用户列表
    private val _blockedUsers = MutableStateFlow<List<User>>(emptyList())
    val blockedUsers: StateFlow<List<User>> = _blockedUsers.asStateFlow()

    // 举报原因列表
    private val _reportReasons = MutableStateFlow<List<String>>(emptyList())
    val reportReasons: StateFlow<List<String>> = _reportReasons.asStateFlow()

    /**
     * The five loads start separate coroutines and do not wait for each other. The member list is
     * the exception, because it is launched from inside loadCurrentUser.
     */
    init {
        // 首先加载当前用户信息
        loadCurrentUser()
        // 然后加载最新帖子（会员列表将在loadCurrentUser完成后加载）
        loadLatestPosts()
        // 加载拉黑列表
        loadBlockedUsers()
        // 加载系统公告
        loadAnnouncements()
        // 加载举报原因
        loadReportReasons()
    }

    /**
     * 加载当前用户信息
     * 完成后（无论成功失败）会调用 loadLatestMembers()，以获取异性会员列表
     */
    private fun loadCurrentUser() {
        // loadLatestMembers is called only after getCurrentUser has returned, so it can read the
        // gender that was just stored. A thrown exception still reaches that call through the
        // catch.
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "开始加载当前用户信息...")
                // 使用getCurrentUser获取完整用户信息（包含gender字段）
                userRepository.getCurrentUser()
                        .onSuccess { user ->
                            _currentUser.value = user
                            // A successful Result can carry a null user, hence the safe calls.
                            // _currentUser then stays null.
                            Log.d(
                                    "HomeViewModel",
                                    "当前用户信息加载成功: ${user?.nickname}, 性别: ${user?.gender}, ID: ${user?.id}"
                            )
                        }
                        .onFailure { error ->
                            Log.e("HomeViewModel", "当前用户信息加载失败: ${error.message}")
                        }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "加载当前用户信息异常", e)
            }
            // 无论成功失败都加载会员列表
            loadLatestMembers()
        }
    }

    /**
     * 加载最新会员列表
     * 根据当前用户性别筛选异性会员，并排除自己
     */
    fun loadLatestMembers() {
        // The current user is read once, when this coroutine starts. If a screen calls this before
        // loadCurrentUser has stored a user, the request goes out without a gender filter. For
        // example, a stored gender of 2 sends gender "男".
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "开始加载会员列表...")
                // 根据当前用户性别获取对面性别
                // _currentUser.value?.gender: 1 → 查找女, 2 → 查找男, 其他 → 不筛选
                val oppositeGender = getOppositeGender(_currentUser.value?.gender)
                val currentUserId = _currentUser.value?.id
                val currentUserGender = _currentUser.value?.gender
                Log.d(
                        "HomeViewModel",
                        "当前用户ID: $currentUserId, 性别: $currentUserGender, 查找异性: $oppositeGender"
                )

                // This asks for up to 10 members and excludes admins. When
                // oppositeGender is null, all genders are returned.
                val result = userRepository.getLatestMembers(
                        limit = 10, 
                        excludeAdmin = true, 
                        gender = oppositeGender
                )
                // A success replaces the list completely. Unlike posts and announcements, both a
                // failure and an exception clear the member list to empty instead of keeping the
                // previous members.
                result.onSuccess { members ->
                    _latestMembers.value = members
                    Log.d("HomeViewModel", "会员列表加载成功，数量: ${members.size}")
                    members.forEach { member ->
                        Log.d(
                                "HomeViewModel",
                                "会员: ID=${member.id}, 昵称=${member.nickname}, 性别=${member.gender}, 头像=${member.avatar}, role=${member.role}"
                        )
                    }
                }.onFailure { error ->
                    Log.e("HomeViewModel", "会员列表加载失败: ${error.message ?: "未知错误"}")
                    _latestMembers.value = emptyList()
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "会员列表加载异常", e)
                _latestMembers.value = emptyList()
            }
        }
    }

    /**
     * 根据当前用户性别获取对面性别
     * 1 → 女
     * 2 → 男
     * 其他（包括null） → 不过滤，显示所有用户
     */
    private fun getOppositeGender(currentUserGender: Int?): String? {
        // Only the exact values 1 and 2 map to a filter string. For example, 0, 3 or null all
        // return null, and the repository then receives no gender.
        return when (currentUserGender) {
            1 -> "女"
            2 -> "男"
            else -> null // 其他情况不过滤，显示所有用户
        }
    }

    /**
     * 加载最新帖子列表
     */
    fun loadLatestPosts() {
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "开始加载帖子列表...")
                // If this fails, _latestPosts keeps its previous contents, so a failed refresh
                // leaves the old posts on screen.
                val result = postRepository.getLatestPosts(limit = 10)
                result.onSuccess { posts ->
                    _latestPosts.value = posts
                    Log.d("HomeViewModel", "帖子列表加载成功，数量: ${posts.size}")
                }.onFailure { error ->
                    Log.e("HomeViewModel", "帖子列表加载失败: ${error.message ?: "未知错误"}")
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "帖子列表加载异常", e)
            }
        }
    }

    /**
     * 加载系统公告
     */
    fun loadAnnouncements() {
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "开始加载系统公告...")
                // Announcements are limited to 3 and stored apart from _latestPosts, so refreshing
                // posts never reloads them.
                val result = postRepository.getAnnouncements(limit = 3)
                result.onSuccess { posts ->
                    _announcements.value = posts
                    Log.d("HomeViewModel", "系统公告加载成功，数量: ${posts.size}")
                }.onFailure { error ->
                    Log.e("HomeViewModel", "系统公告加载失败: ${error.message}")
                }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "系统公告加载异常", e)
            }
        }
    }

    /**
     * The member is only replaced when the request succeeds with a non-null user. A null result or
     * a failure leaves whichever member was selected before.
     */
    fun loadMemberDetail(userId: Long) {
        viewModelScope.launch {
            try {
                Log.d("HomeViewModel", "开始加载会员详情，用户ID: $userId")
                userRepository.getUserDetail(userId)
                        .onSuccess { user ->
                            user?.let {
                                _selectedMember.value = it
                                Log.d(
                                        "HomeViewModel",
                                        "会员详情加载成功: ${it.nickname}, 关注状态: ${it.isFollowed}"
                                )
                            }
                        }
                        .onFailure { error ->
                            Log.e("HomeViewModel", "会员详情加载失败: ${error.message ?: "未知错误"}")
                        }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "会员详情加载异常", e)
            }
        }
    }

    /**
     * Clearing this also removes the report target, so a later reportUser call shows the "未选中用户"
     * toast.
     */
    fun clearSelectedMember() {
        _selectedMember.value = null
    }

    /**
     * 刷新帖子列表
     */
    fun refreshPosts() {
        // Each call launches a new request, so overlapping refreshes each write their result and
        // the last one to finish decides the list.
        loadLatestPosts()
    }

    // 加载拉黑列表
    private fun loadBlockedUsers() {
        viewModelScope.launch {
            try {
                // Only a success changes state. The ID set is rebuilt from the same list, so the
                // set and the list stay in step.
                userRepository.getBlockedUsers()
                        .onSuccess { users ->
                            _blockedUsers.value = users
                            _blockedUserIds.value = users.map { it.id }.toSet()
                        }
            } catch (e: Exception) {
                Log.e("HomeViewModel", "加载拉黑列表失败", e)
            }
        }
    }

    /**
     * After the server confirms, local state is updated from the argument without reloading the
     * list. The set's plus ignores an ID that is already present.
     */
    fun blockUser(user: User) {
        viewModelScope.launch {
            try {
                userRepository.blockUser(user.id)
                        .onSuccess {
                            _blockedUserIds.value = _blockedUserIds.value + user.id
                            _blockedUsers.value = _blockedUsers.value + user.copy(isBlocked = true)
                            _toastMessage.value = "已拉黑"
                            // This only changes the selected member when it is the blocked user. If
                            // nothing is selected, it stays null.
                            _selectedMember.value?.takeIf { it.id == user.id }?.let {
                                _selectedMember.value = it.copy(isBlocked = true)
                            }
                            Log.d("HomeViewModel", "拉黑成功: ${user.nickname}")
                        }
                        .onFailure {
                            _toastMessage.value = "拉黑失败"
                        }
            } catch (e: Exception) {
                _toastMessage.value = "拉黑失败: ${e.message}"
            }
        }
    }

    /**
     * Both removals match on id, so a copy of the user with different flags is still removed.
     */
    fun unblockUser(user: User) {
        viewModelScope.launch {
            try {
                userRepository.unblockUser(user.id)
                        .onSuccess {
                            _blockedUserIds.value = _blockedUserIds.value - user.id
                            _blockedUsers.value = _blockedUsers.value.filter { it.id != user.id }
                            _toastMessage.value = "已取消拉黑"
                            _selectedMember.value?.takeIf { it.id == user.id }?.let {
                                _selectedMember.value = it.copy(isBlocked = false)
                            }
                            Log.d("HomeViewModel", "取消拉黑成功: ${user.nickname}")
                        }
                        .onFailure {
                            _toastMessage.value = "取消拉黑失败"
                        }
            } catch (e: Exception) {
                _toastMessage.value = "取消拉黑失败: ${e.message}"
            }
        }
    }

    /**
     * The direction comes from the user passed in, not from _selectedMember. On success the
     * selected member becomes that user with the flag flipped, even if another member or none was
     * selected. For example, a user with isFollowed true calls unfollowUser and is stored with
     * isFollowed false.
     */
    fun toggleFollow(user: User) {
        viewModelScope.launch {
            try {
                if (user.isFollowed) {
                    // 取消关注
                    userRepository
                            .unfollowUser(user.id)
                            .onSuccess {
                                _selectedMember.value = user.copy(isFollowed = false)
                                _toastMessage.value = "已取消关注"
                                Log.d("HomeViewModel", "取消关注成功: ${user.nickname}")
                            }
                            .onFailure {
                                _toastMessage.value = "取消关注失败"
                                Log.e("HomeViewModel", "取消关注失败")
                            }
                } else {
                    // 关注
                    userRepository
                            .followUser(user.id)
                            .onSuccess {
                                _selectedMember.value = user.copy(isFollowed = true)
                                _toastMessage.value = "关注成功"
                                Log.d("HomeViewModel", "关注成功: ${user.nickname}")
                            }
                            .onFailure {
                                _toastMessage.value = "关注失败"
                                Log.e("HomeViewModel", "关注失败")
                            }
                }
            } catch (e: Exception) {
                _toastMessage.value = "操作失败: ${e.message}"
                Log.e("HomeViewModel", "关注操作异常", e)
            }
        }
    }

    // 加载举报原因
    private fun loadReportReasons() {
        viewModelScope.launch {
            // getReportReasons returns the list itself rather than a Result, so its value is
            // assigned directly with no success or failure branch.
            _reportReasons.value = userRepository.getReportReasons()
        }
    }

    // 举报相关
    fun showReportDialog(user: User) {
        // The target is stored before the dialog opens so that reportUser has a user to send.
        // Dismissing the dialog leaves the target selected.
        _selectedMember.value = user
        _showReportDialog.value = true
    }

    fun dismissReportDialog() {
        _showReportDialog.value = false
    }

    fun reportUser(reason: String, description: String?) {
        viewModelScope.launch {
            try {
                // The target is read when the coroutine runs, so clearing the selection before
                // then makes the report fail with the "未选中用户" toast.
                val reportedUser = _selectedMember.value
                if (reportedUser == null) {
                    _toastMessage.value = "举报失败：未选中用户"
                    Log.e("HomeViewModel", "举报失败: _selectedMember 为 null")
                    return@launch
                }
                val result = userRepository.reportUser(reportedUser.id, reason, description)
                // On failure the exception's own message is shown to the user, and the fixed
                // fallback text is used only when that message is null.
                if (result.isSuccess) {
                    _toastMessage.value = "举报已提交，感谢您的反馈"
                    Log.d("HomeViewModel", "举报成功: ${reportedUser.nickname}, 原因: $reason")
                } else {
                    val error = result.exceptionOrNull()
                    val errorMsg = error?.message ?: "举报失败，请稍后重试"
                    _toastMessage.value = errorMsg
                    Log.e("HomeViewModel", "举报失败: $errorMsg")
                }
            } catch (e: Exception) {
                _toastMessage.value = "举报失败: ${e.message}"
                Log.e("HomeViewModel", "举报异常", e)
            }
        }
    }

    /**
     * The UI should call this once it has shown a message, so the same text is not handled again.
     */
    fun clearToastMessage() {
        _toastMessage.value = null
    }

    // 扩展函数 - 简化copy操作
    private fun User.copy(
            isFollowed: Boolean? = null,
            isBlocked: Boolean? = null
    ): User {
        return User(
                id = this.id,
                nickname = this.nickname,
                avatar = this.avatar,
                gender = this.gender,
                age = this.age,
                realNameVerified = this.realNameVerified,
                education = this.education,
                maritalStatus = this.maritalStatus,
                province = this.province,
                city = this.city,
                childrenStatus = this.childrenStatus,
                birthYear = this.birthYear,
                height = this.height,
                monthlyIncome = this.monthlyIncome,
                occupation = this.occupation,
                datingDeclaration = this.datingDeclaration,
                bodyType = this.bodyType,
                housingStatus = this.housingStatus,
                carStatus = this.carStatus,
                personalityTraits = this.personalityTraits,
                hobbies = this.hobbies,
                role = this.role,
                phone = this.phone,
                username = this.username,
                usernameLastModified = this.usernameLastModified,
                lifePhotos = this.lifePhotos,
                isFollowed = isFollowed ?: this.isFollowed,
                isBlocked = isBlocked ?: this.isBlocked
        )
    }
}
