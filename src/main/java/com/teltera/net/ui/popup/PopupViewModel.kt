/*
 * Holds the popups fetched from the repository and shows them to the UI one at a time, highest
 * priority first. loadPopups clears the stored dismissal records, fetches the list, stores it in
 * popups and shows the first entry. dismissCurrentPopup records the id, persists it and marks it
 * viewed in a coroutine, then moves on to the next popup. currentPopup and showPopup are always
 * set together: a popup pairs with true, null with false. A failed load is only logged and leaves
 * the flows unchanged.
 */
package com.teltera.net.ui.popup

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.PopupInfo
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class PopupViewModel @Inject constructor(
    private val userRepository: UserRepository,
    private val dataStoreManager: DataStoreManager
) : ViewModel() {

    companion object {
        private const val TAG = "PopupViewModel"
    }

    private val _popups = MutableStateFlow<List<PopupInfo>>(emptyList())
    val popups: StateFlow<List<PopupInfo>> = _popups.asStateFlow()

    private val _currentPopup = MutableStateFlow<PopupInfo?>(null)
    val currentPopup: StateFlow<PopupInfo?> = _currentPopup.asStateFlow()

    private val _showPopup = MutableStateFlow(false)
    val showPopup: StateFlow<Boolean> = _showPopup.asStateFlow()

    // 已关闭的弹窗ID
    private var dismissedIds: Set<Int> = emptySet()

    fun loadPopups() {
        viewModelScope.launch {
            try {
                // 清除之前关闭的弹窗记录
                dataStoreManager.clearDismissedPopups()
                // Keeps the in-memory set in step with the store that was just cleared.
                dismissedIds = emptySet()

                val result = userRepository.getPopups()

                if (result.isSuccess) {
                    // A success that carries null is treated as an empty list.
                    val allPopups = result.getOrNull() ?: emptyList()

                    // 过滤掉本次关闭的弹窗，按优先级排序
                    val filteredPopups = allPopups
                        .filter { !dismissedIds.contains(it.id) }
                        .sortedByDescending { it.priority }

                    // Ties in priority keep the repository's order, because sortedByDescending is
                    // stable.
                    _popups.value = filteredPopups

                    // 显示第一个弹窗
                    if (filteredPopups.isNotEmpty()) {
                        _currentPopup.value = filteredPopups.first()
                        _showPopup.value = true
                        Log.d(TAG, "显示弹窗: id=${filteredPopups.first().id}, type=${filteredPopups.first().popupType}")
                    }

                    Log.d(TAG, "加载弹窗: 总数=${allPopups.size}, 未关闭=${filteredPopups.size}")
                } else {
                    Log.w(TAG, "获取弹窗失败: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载弹窗异常: ${e.message}", e)
            }
        }
    }

    fun dismissCurrentPopup() {
        val popup = _currentPopup.value ?: return
        // Updated before the launch, so the showNextPopup call below already skips this id
        // whenever the coroutine runs.
        dismissedIds = dismissedIds + popup.id

        viewModelScope.launch {
            // 保存到已关闭列表
            dataStoreManager.addDismissedPopupId(popup.id)
            // Merges the persisted ids into the set, so later calls to showNextPopup skip them
            // too.
            dismissedIds = dismissedIds + dataStoreManager.getDismissedPopupIds()

            // 标记已查看
            userRepository.markPopupViewed(popup.id)
        }

        showNextPopup()
    }

    /**
     * Returns the current popup without dismissing it or changing any state.
     */
    fun onPopupAction(): PopupInfo? {
        return _currentPopup.value
    }

    private fun showNextPopup() {
        // 找到下一个未关闭的弹窗
        val remaining = _popups.value.filter {
            // Example: with priorities 5, 3 and 1 and the 5 showing, remaining is [3, 1], so the 3
            // becomes current.
            !dismissedIds.contains(it.id) && it.id != _currentPopup.value?.id
        }.sortedByDescending { it.priority }

        if (remaining.isNotEmpty()) {
            _currentPopup.value = remaining.first()
            _showPopup.value = true
        } else {
            _currentPopup.value = null
            _showPopup.value = false
        }
    }

    fun clearPopup() {
        // Hides the popup without recording a dismissal, so it stays in popups and out of
        // dismissedIds.
        _currentPopup.value = null
        _showPopup.value = false
    }
}
