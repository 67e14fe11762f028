/*
 * Backs a screen that lists the signed-in user's saved question sets through StateFlows the UI
 * collects. load() reads the user id once from DataStoreManager and replaces the list with what
 * MyQuestionSetStore returns, raising isLoading while it runs. Delete and rename work in two
 * steps: a request call stores the target set, dismiss clears it, and confirm takes the target,
 * calls the store, posts a toast message and reloads the list. A toast message stays in its flow
 * until clearToastMessage resets it.
 */
package com.teltera.net.ui.match

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.MyQuestionSet
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.pref.MyQuestionSetStore
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@HiltViewModel
class MyQuestionSetsViewModel @Inject constructor(
    private val dataStoreManager: DataStoreManager,
    private val store: MyQuestionSetStore,
) : ViewModel() {

    private val _sets = MutableStateFlow<List<MyQuestionSet>>(emptyList())
    val sets: StateFlow<List<MyQuestionSet>> = _sets.asStateFlow()

    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    /**
     * toastMessage is a StateFlow, so assigning the same text twice in a row emits nothing;
     * clearing it after it is shown lets an identical message appear again.
     */
    fun clearToastMessage() { _toastMessage.value = null }

    fun load() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val userId = dataStoreManager.userId.first()
                // A missing or non-positive user id counts as signed out, so the list is emptied
                // without calling the store. The finally block still resets isLoading, because
                // return@launch leaves the try.
                if (userId == null || userId <= 0L) { _sets.value = emptyList(); return@launch }
                _sets.value = store.getAll(userId)
            } catch (e: Exception) {
                // On failure the previous list is kept and the exception's message goes into the
                // toast.
                Log.e(TAG, "加载问题集失败", e)
                _toastMessage.value = "加载失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    private val _deleteTarget = MutableStateFlow<MyQuestionSet?>(null)
    val deleteTarget: StateFlow<MyQuestionSet?> = _deleteTarget.asStateFlow()

    private val _renameTarget = MutableStateFlow<MyQuestionSet?>(null)
    val renameTarget: StateFlow<MyQuestionSet?> = _renameTarget.asStateFlow()

    fun requestDelete(set: MyQuestionSet) { _deleteTarget.value = set }
    fun dismissDelete() { _deleteTarget.value = null }
    fun confirmDelete() {
        // The target is cleared before the coroutine starts, so a second confirm call returns at
        // once while the captured set is deleted.
        val set = _deleteTarget.value ?: return
        _deleteTarget.value = null
        viewModelScope.launch {
            try {
                val userId = dataStoreManager.userId.first()
                // When signed out this returns silently, with no toast, and the target is already
                // gone.
                if (userId == null || userId <= 0L) return@launch
                store.delete(userId, set.id)
                _toastMessage.value = "问题集已删除"
                // load() launches its own coroutine, so the list refreshes after the success toast
                // has been posted.
                load()
            } catch (e: Exception) { _toastMessage.value = "删除失败: ${e.message}" }
        }
    }

    fun requestRename(set: MyQuestionSet) { _renameTarget.value = set }
    fun dismissRename() { _renameTarget.value = null }
    fun confirmRename(newName: String) {
        val set = _renameTarget.value ?: return
        val trimmed = newName.trim()
        // A blank name leaves renameTarget set and does not reach the store; only a non-empty
        // trimmed name goes on.
        if (trimmed.isEmpty()) { _toastMessage.value = "名称不能为空"; return }
        _renameTarget.value = null
        viewModelScope.launch {
            try {
                val userId = dataStoreManager.userId.first()
                if (userId == null || userId <= 0L) return@launch
                store.rename(userId, set.id, trimmed)
                _toastMessage.value = "已重命名"
                load()
            } catch (e: Exception) { _toastMessage.value = "重命名失败: ${e.message}" }
        }
    }

    companion object {
        private const val TAG = "MyQuestionSets"
    }
}
