/*
 * Holds the state of one user's profile screen as read-only StateFlows backed by private mutable
 * flows, each updated from repository calls launched in viewModelScope. load fetches the user into
 * _user, and the follow, block and report actions all act on the user currently held there, so
 * they return without doing anything until a load has succeeded. Follow and block pick their
 * request from a snapshot of that user and write the flipped flag back only on success. Every
 * outcome is reported through toastMessage, which keeps its value until clearToastMessage resets
 * it.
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

@HiltViewModel
class UserProfileViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    companion object {
        private const val TAG = "UserProfileViewModel"
    }

    /** 已加载 [_user] 的 userId，用于避免重复请求。 */
    private var loadedUserId: Long? = null

    /**
     * Null until the first successful load; toggleFollow, toggleBlock and reportUser check this
     * and return early while it is null.
     */
    private val _user = MutableStateFlow<User?>(null)
    val user: StateFlow<User?> = _user.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    /**
     * A StateFlow drops a value equal to the current one, so the same text set twice in a row
     * emits once unless clearToastMessage runs between the two.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    private val _reportReasons = MutableStateFlow<List<String>>(emptyList())
    val reportReasons: StateFlow<List<String>> = _reportReasons.asStateFlow()

    private val _showReportDialog = MutableStateFlow(false)
    val showReportDialog: StateFlow<Boolean> = _showReportDialog.asStateFlow()

    // ── 加载用户信息 ──

    fun load(userId: Long, force: Boolean = false) {
        // Skips only when this id is already shown. A failed earlier load leaves _user without
        // this id, so calling again retries. Switching ids keeps the previous user in _user until
        // the new request succeeds.
        if (!force && loadedUserId == userId && _user.value?.id == userId) {
            return
        }
        // Set before the request finishes, so on its own it cannot prove the user is loaded; that
        // is why the skip check also compares _user's id.
        loadedUserId = userId
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = userRepository.getUserDetail(userId)
                if (result.isSuccess) {
                    _user.value = result.getOrNull()
                } else {
                    Log.e(TAG, "加载用户资料失败: ${result.exceptionOrNull()?.message}")
                    _toastMessage.value = "加载用户资料失败"
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载用户资料异常", e)
                _toastMessage.value = "加载用户资料失败"
            } finally {
                _isLoading.value = false
            }
        }
    }

    // ── 关注 / 取消关注 ──

    fun toggleFollow() {
        val current = _user.value ?: return
        val userId = current.id
        viewModelScope.launch {
            try {
                // The request, the new flag and both toast texts all come from the snapshot: with
                // isFollowed true it calls unfollowUser, and on success stores isFollowed false
                // and shows "已取消关注".
                val result = if (current.isFollowed) {
                    userRepository.unfollowUser(userId)
                } else {
                    userRepository.followUser(userId)
                }
                result.fold(
                    onSuccess = {
                        _user.value = current.copy(isFollowed = !current.isFollowed)
                        _toastMessage.value = if (current.isFollowed) "已取消关注" else "关注成功"
                    },
                    onFailure = {
                        _toastMessage.value = if (current.isFollowed) "取消关注失败" else "关注失败"
                    }
                )
            } catch (e: Exception) {
                Log.e(TAG, "关注操作异常", e)
                _toastMessage.value = "操作失败"
            }
        }
    }

    // ── 拉黑 / 取消拉黑 ──

    fun toggleBlock() {
        val current = _user.value ?: return
        val userId = current.id
        viewModelScope.launch {
            try {
                // Same pattern as following: with isBlocked false it calls blockUser, and on
                // success stores isBlocked true and shows "已拉黑".
                val result = if (current.isBlocked) {
                    userRepository.unblockUser(userId)
                } else {
                    userRepository.blockUser(userId)
                }
                result.fold(
                    onSuccess = {
                        _user.value = current.copy(isBlocked = !current.isBlocked)
                        _toastMessage.value = if (current.isBlocked) "已取消拉黑" else "已拉黑"
                    },
                    onFailure = {
                        _toastMessage.value = if (current.isBlocked) "取消拉黑失败" else "拉黑失败"
                    }
                )
            } catch (e: Exception) {
                Log.e(TAG, "拉黑操作异常", e)
                _toastMessage.value = "操作失败"
            }
        }
    }

    // ── 举报 ──

    fun showReportDialog() {
        // The dialog opens even when fetching reasons throws; reportReasons then keeps its
        // previous list, which is empty the first time.
        viewModelScope.launch {
            try {
                val reasonsRaw = userRepository.getReportReasons()
                _reportReasons.value = reasonsRaw
            } catch (e: Exception) {
                Log.e(TAG, "加载举报理由失败", e)
            }
            _showReportDialog.value = true
        }
    }

    /**
     * Only hides the dialog; the loaded reasons stay in reportReasons for the next time it opens.
     */
    fun dismissReportDialog() {
        _showReportDialog.value = false
    }

    fun reportUser(reason: String, description: String?) {
        // No user loaded means no id to report, so the call does nothing.
        val userId = _user.value?.id ?: return
        viewModelScope.launch {
            try {
                val result = userRepository.reportUser(userId, reason, description)
                if (result.isSuccess) {
                    _toastMessage.value = "举报已提交，感谢您的反馈"
                } else {
                    // Shows the repository's failure message when it has one; with no exception or
                    // no message it falls back to the default text.
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "举报失败，请稍后重试"
                }
            } catch (e: Exception) {
                Log.e(TAG, "举报异常", e)
                _toastMessage.value = "举报失败"
            }
        }
    }

    // ── Toast 清除 ──

    fun clearToastMessage() {
        // Returning to null lets the next message, even one with the same text, be emitted again.
        _toastMessage.value = null
    }
}
