/*
 * Holds the state for a match screen that shows incoming match invitations and the user's own
 * match records, plus a flow for answering an invitation and a view of a matched member's details.
 * Each action launches a coroutine in viewModelScope, calls UserRepository, checks the returned
 * Result and writes into a private MutableStateFlow that the UI reads through a read-only
 * StateFlow. Answering runs in order: selectInvitation confirms the invitation is still pending,
 * startAnswering creates the answer state, selectAnswer and goToQuestion edit it, and
 * answerInvitation submits it, then clears the selection and reloads. All user feedback goes
 * through one toast flow.
 */
package com.teltera.net.ui.match

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.MatchInvitation
import com.teltera.net.data.model.MatchInvitationAnswerItem
import com.teltera.net.data.model.MatchInvitationAnswerRequest
import com.teltera.net.data.model.MyMatchRecord
import com.teltera.net.data.model.User
import com.teltera.net.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * Hilt builds this ViewModel and injects the repository, so every network or storage call here
 * goes through UserRepository.
 */
@HiltViewModel
class MyMatchViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    companion object {
        private const val TAG = "MyMatchViewModel"
    }

    /**
     * Index of the visible tab, stored as given with no range check.
     */
    private val _currentTab = MutableStateFlow(0)
    val currentTab: StateFlow<Int> = _currentTab.asStateFlow()

    private val _invitations = MutableStateFlow<List<MatchInvitation>>(emptyList())
    val invitations: StateFlow<List<MatchInvitation>> = _invitations.asStateFlow()

    private val _myRecords = MutableStateFlow<List<MyMatchRecord>>(emptyList())
    val myRecords: StateFlow<List<MyMatchRecord>> = _myRecords.asStateFlow()

    private val _selectedInvitation = MutableStateFlow<MatchInvitation?>(null)
    val selectedInvitation: StateFlow<MatchInvitation?> = _selectedInvitation.asStateFlow()

    /**
     * Null while no invitation is being answered; goToQuestion and selectAnswer do nothing in that
     * state.
     */
    private val _answeringInvitation = MutableStateFlow<AnsweringInvitationState?>(null)
    val answeringInvitation: StateFlow<AnsweringInvitationState?> = _answeringInvitation.asStateFlow()

    private val _selectedMemberDetail = MutableStateFlow<User?>(null)
    val selectedMemberDetail: StateFlow<User?> = _selectedMemberDetail.asStateFlow()

    private val _isLoadingMemberDetail = MutableStateFlow(false)
    val isLoadingMemberDetail: StateFlow<Boolean> = _isLoadingMemberDetail.asStateFlow()

    /**
     * Only loadInvitations and selectInvitation set this flag; loadMyRecords runs without it.
     */
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    /**
     * A StateFlow drops a value equal to the current one, so the same message would not show twice
     * unless it is reset to null between toasts.
     */
    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    /**
     * The UI calls this after showing a toast so the next message, even an identical one, is
     * emitted again.
     */
    fun clearToastMessage() {
        _toastMessage.value = null
    }

    // ==================== Tab 切换 ====================

    fun selectTab(tab: Int) {
        _currentTab.value = tab
    }

    // ==================== 加载数据 ====================

    fun loadAll() {
        // Starts two independent coroutines that run concurrently, so either list may update
        // first.
        loadInvitations()
        loadMyRecords()
    }

    fun loadInvitations() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Passes null as the only argument, and the whole invitation list is replaced with
                // the result.
                val result = userRepository.getMatchInvitations(null)
                if (result.isSuccess) {
                    // A success that carries a null value is treated as an empty list.
                    _invitations.value = result.getOrNull() ?: emptyList()
                } else {
                    _invitations.value = emptyList()
                }
            } catch (e: Exception) {
                Log.e(TAG, "loadInvitations error: ${e.message}")
                _invitations.value = emptyList()
            } finally {
                _isLoading.value = false
            }
        }
    }

    fun loadMyRecords() {
        viewModelScope.launch {
            try {
                val result = userRepository.getMyMatchRecords()
                if (result.isSuccess) {
                    _myRecords.value = result.getOrNull() ?: emptyList()
                } else {
                    _myRecords.value = emptyList()
                }
            } catch (e: Exception) {
                Log.e(TAG, "loadMyRecords error: ${e.message}")
                _myRecords.value = emptyList()
            }
        }
    }

    // ==================== 邀请详情 ====================

    fun selectInvitation(invitation: MatchInvitation) {
        // 先刷新邀请列表，确认该邀请仍存在且状态有效
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // Fetches the list again before opening an invitation so that a stale entry cannot
                // be answered.
                val result = userRepository.getMatchInvitations(null)
                if (result.isSuccess) {
                    _invitations.value = result.getOrNull() ?: emptyList()
                    val refreshed = _invitations.value.find { it.id == invitation.id }
                    if (refreshed == null) {
                        // The invitation id is no longer in the refreshed list, so nothing is
                        // selected and only a toast is shown.
                        _toastMessage.value = "该邀请已不存在"
                    } else if (refreshed.status != "pending") {
                        // Maps the three known statuses to display text; any other status string
                        // is shown as it is.
                        val statusText = when (refreshed.status) {
                            "answered" -> "已回答"
                            "expired" -> "已过期"
                            "cancelled" -> "已取消"
                            else -> refreshed.status
                        }
                        _toastMessage.value = "该邀请${statusText}，无法回答"
                    } else {
                        // Selects the refreshed copy, not the passed one, so the detail view shows
                        // current server data.
                        _selectedInvitation.value = refreshed
                    }
                } else {
                    // 刷新失败时仍使用传入的 invitation
                    _selectedInvitation.value = invitation
                }
            } catch (e: Exception) {
                Log.e(TAG, "selectInvitation refresh error: ${e.message}")
                // When the refresh fails or throws, the invitation passed in is selected without a
                // status check.
                _selectedInvitation.value = invitation
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * Clears the answering state as well, so closing the detail view also discards any answers in
     * progress.
     */
    fun clearSelectedInvitation() {
        _selectedInvitation.value = null
        _answeringInvitation.value = null
    }

    // ==================== 开始回答 ====================

    fun startAnswering(invitation: MatchInvitation) {
        // Always starts at question 0 with no answers, replacing any earlier answering state.
        _answeringInvitation.value = AnsweringInvitationState(
            invitationId = invitation.id,
            currentIndex = 0,
            answers = emptyList()
        )
    }

    fun goToQuestion(index: Int) {
        // The index is stored as given, with no check against the number of questions.
        val state = _answeringInvitation.value ?: return
        _answeringInvitation.value = state.copy(currentIndex = index)
    }

    fun selectAnswer(questionId: Int, selectedOption: String) {
        val state = _answeringInvitation.value ?: return
        // Keeps at most one answer per questionId. For example, with [(1,A),(2,B)], selecting
        // (1,C) replaces it in place to give [(1,C),(2,B)], while (3,A) is appended.
        val existingIndex = state.answers.indexOfFirst { it.questionId == questionId }
        val newAnswers = if (existingIndex >= 0) {
            state.answers.toMutableList().apply {
                set(existingIndex, MatchInvitationAnswerItem(questionId, selectedOption))
            }
        } else {
            state.answers + MatchInvitationAnswerItem(questionId, selectedOption)
        }
        _answeringInvitation.value = state.copy(answers = newAnswers)
    }

    /**
     * Submits the answers passed in, not the ones held in answeringInvitation, so the caller must
     * hand over the list collected there.
     */
    fun answerInvitation(matchId: Long, answers: List<MatchInvitationAnswerItem>) {
        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                val req = MatchInvitationAnswerRequest(answers)
                val result = userRepository.answerMatchInvitation(matchId, req)
                if (result.isSuccess) {
                    val resultData = result.getOrNull()
                    // A null result or null score shows as 0.0; for example, a score of 87.36
                    // becomes "87.4".
                    val scoreText = "%.1f".format(resultData?.score ?: 0.0)
                    _toastMessage.value = "答题完成！匹配度: ${scoreText}分"
                    // Clears the selection and answering state first, then launches a separate
                    // reload so the answered invitation's new status is fetched.
                    clearSelectedInvitation()
                    loadInvitations()
                } else {
                    val error = result.exceptionOrNull()
                    _toastMessage.value = error?.message ?: "答题失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "答题失败: ${e.message}"
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    // ==================== 删除操作 ====================

    fun deleteInvitation(invitationId: Long) {
        viewModelScope.launch {
            try {
                val result = userRepository.deleteMatchInvitation(invitationId)
                if (result.isSuccess) {
                    _toastMessage.value = "已删除"
                    // Removes the item locally instead of reloading the list.
                    _invitations.value = _invitations.value.filter { it.id != invitationId }
                } else {
                    val error = result.exceptionOrNull()
                    _toastMessage.value = error?.message ?: "删除失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "删除失败: ${e.message}"
            }
        }
    }

    fun deleteRecord(recordId: Long) {
        viewModelScope.launch {
            try {
                val result = userRepository.deleteMatchInvitation(recordId)
                if (result.isSuccess) {
                    _toastMessage.value = "已删除"
                    // Calls the same repository delete method as deleteInvitation, passing the
                    // record id, and on success drops that record from the local list.
                    _myRecords.value = _myRecords.value.filter { it.id != recordId }
                } else {
                    val error = result.exceptionOrNull()
                    _toastMessage.value = error?.message ?: "删除失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "删除失败: ${e.message}"
            }
        }
    }

    // ==================== 匹配用户详情 ====================

    fun loadMemberDetail(userId: Long) {
        viewModelScope.launch {
            _isLoadingMemberDetail.value = true
            try {
                val result = userRepository.getUserDetail(userId)
                if (result.isSuccess) {
                    // On failure the previously loaded detail stays in place and only a toast is
                    // shown.
                    _selectedMemberDetail.value = result.getOrNull()
                } else {
                    _toastMessage.value = "加载用户信息失败"
                }
            } catch (e: Exception) {
                Log.e(TAG, "loadMemberDetail error: ${e.message}")
                _toastMessage.value = "加载用户信息失败"
            } finally {
                _isLoadingMemberDetail.value = false
            }
        }
    }

    fun clearSelectedMemberDetail() {
        _selectedMemberDetail.value = null
    }

    fun toggleFollow(user: User) {
        viewModelScope.launch {
            try {
                // The follow state on the passed user decides whether to unfollow or follow, and
                // it also picks the toast text below.
                val result = if (user.isFollowed) {
                    userRepository.unfollowUser(user.id)
                } else {
                    userRepository.followUser(user.id)
                }
                // A failed Result with no exception leaves the state unchanged and shows no toast.
                if (result.isSuccess) {
                    _toastMessage.value = if (user.isFollowed) "已取消关注" else "已关注"
                    // Update selected member detail follow state
                    val currentDetail = _selectedMemberDetail.value
                    if (currentDetail != null) {
                        // Flips the flag on whichever detail is currently selected, using its own
                        // value rather than the passed user's.
                        _selectedMemberDetail.value = currentDetail.copy(isFollowed = !currentDetail.isFollowed)
                    }
                }
            } catch (e: Exception) {
                _toastMessage.value = "操作失败: ${e.message}"
            }
        }
    }

}
