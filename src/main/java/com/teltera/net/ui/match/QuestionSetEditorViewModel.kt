/*
 * Drives the editor for one question set: a name and its QuestionSetItem entries, which need 5 to
 * 20 answered items before they can be saved. init loads match categories from UserRepository and,
 * for an existing id, the stored set from MyQuestionSetStore. Picking a category fetches its
 * system questions, and the UI can toggle them into the item list. Every edit assigns a new list
 * so the items flow emits. save validates synchronously, then writes under the current user id,
 * keeps the original createdAt when the set already exists, and sets saved. The two top-level
 * extensions convert between QuestionSetItem and SelectedMatchQuestion.
 */
package com.teltera.net.ui.match

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.MatchCategory
import com.teltera.net.data.model.MatchQuestion
import com.teltera.net.data.model.MyQuestionSet
import com.teltera.net.data.model.QuestionSetItem
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.pref.MyQuestionSetStore
import com.teltera.net.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Copies every field across and fixes pendingApproval to false.
 */
fun QuestionSetItem.toSelectedMatchQuestion(): SelectedMatchQuestion =
    SelectedMatchQuestion(
        questionId = questionId,
        question = question,
        optionA = optionA,
        optionB = optionB,
        optionC = optionC,
        source = source,
        pendingApproval = false,
        answer = answer,
    )

/**
 * QuestionSetItem has no pendingApproval field, so that flag is lost in this direction.
 */
fun SelectedMatchQuestion.toQuestionSetItem(): QuestionSetItem =
    QuestionSetItem(
        questionId = questionId,
        question = question,
        optionA = optionA,
        optionB = optionB,
        optionC = optionC,
        source = source,
        answer = answer,
    )

@HiltViewModel
class QuestionSetEditorViewModel @Inject constructor(
    private val dataStoreManager: DataStoreManager,
    private val store: MyQuestionSetStore,
    private val userRepository: UserRepository
) : ViewModel() {

    companion object {
        private const val TAG = "QuestionSetEditor"
        /**
         * MIN_QUESTIONS is checked only in save. MAX_QUESTIONS is checked in save and also caps
         * addSystemQuestion.
         */
        const val MIN_QUESTIONS = 5
        const val MAX_QUESTIONS = 20
    }

    /** null=新建; 非 null=编辑已有 */
    var editingId: String? = null
        // Set by loadSet and after a successful save, so saving a new set twice writes the same id
        // a second time instead of creating another set.
        private set

    private val _setName = MutableStateFlow("")
    val setName: StateFlow<String> = _setName.asStateFlow()

    private val _items = MutableStateFlow<List<QuestionSetItem>>(emptyList())
    val items: StateFlow<List<QuestionSetItem>> = _items.asStateFlow()

    // ── 问题添加相关（复用系统问题接口） ──────────────────────
    private val _categories = MutableStateFlow<List<MatchCategory>>(emptyList())
    val categories: StateFlow<List<MatchCategory>> = _categories.asStateFlow()

    private val _selectedCategoryId = MutableStateFlow<Int?>(null)
    val selectedCategoryId: StateFlow<Int?> = _selectedCategoryId.asStateFlow()

    private val _systemQuestions = MutableStateFlow<List<MatchQuestion>>(emptyList())
    val systemQuestions: StateFlow<List<MatchQuestion>> = _systemQuestions.asStateFlow()

    // ── 通用状态 ─────────────────────────────────────────────
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    private val _isSaving = MutableStateFlow(false)
    val isSaving: StateFlow<Boolean> = _isSaving.asStateFlow()

    private val _toastMessage = MutableStateFlow<String?>(null)
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    private val _saved = MutableStateFlow(false)
    val saved: StateFlow<Boolean> = _saved.asStateFlow()

    fun clearToastMessage() { _toastMessage.value = null }

    /**
     * 初始化编辑器
     * @param setIdParam null 或 "new" = 新建；其他 = 编辑已有 id
     */
    fun init(setIdParam: String?) {
        // A non-empty category list is the only guard against running init again. If categories
        // failed to load or came back empty, a later call loads the categories and the set once
        // more.
        if (_categories.value.isNotEmpty()) return
        loadCategories()
        // loadCategories and loadSet run as separate coroutines, so either may finish first.
        if (!setIdParam.isNullOrBlank() && setIdParam != "new") {
            loadSet(setIdParam)
        }
    }

    // ── 编辑操作 ─────────────────────────────────────────────

    fun updateName(name: String) { _setName.value = name }

    fun selectCategory(categoryId: Int) {
        _selectedCategoryId.value = categoryId
        // Earlier fetches are not cancelled, so systemQuestions ends up with whichever response
        // finishes last.
        loadSystemQuestions(categoryId)
    }

    /**
     * 添加系统问题到编辑列表。
     * 注意：直接添加，answer 使用默认值。
     */
    fun addSystemQuestion(question: MatchQuestion) {
        val list = _items.value
        // The duplicate check by questionId runs before the size check. The new item gets source
        // "system".
        if (list.any { it.questionId == question.id }) {
            _toastMessage.value = "该问题已在列表中"
            return
        }
        // With 20 items already in the list, a 21st is refused with a toast.
        if (list.size >= MAX_QUESTIONS) {
            _toastMessage.value = "最多只能添加${MAX_QUESTIONS} 道题"
            return
        }
        _items.value = list + QuestionSetItem(
            questionId = question.id,
            question = question.question,
            optionA = question.optionA,
            optionB = question.optionB,
            optionC = question.optionC,
            source = "system"
        )
    }

    /**
     * 系统问题卡片点击：未选则添加，已选则移除
     */
    fun toggleSystemQuestion(question: MatchQuestion) {
        // If questionId is found at index 3, removeItem(3) runs; if it is not found (-1), the
        // question is added.
        val index = _items.value.indexOfFirst { it.questionId == question.id }
        if (index >= 0) removeItem(index) else addSystemQuestion(question)
    }

    /**
     * 删除指定位置的问题
     */
    fun removeItem(index: Int) {
        val list = _items.value
        // An out-of-range index is ignored, and filterIndexed builds a new list without that
        // position.
        if (index !in list.indices) return
        _items.value = list.filterIndexed { i, _ -> i != index }
    }

    /**
     * 设置某道题的答案
     */
    fun setAnswer(index: Int, answer: String) {
        // The copy holds an item that is no longer equal to the old one, so assigning the new list
        // makes the StateFlow emit.
        val list = _items.value.toMutableList()
        if (index !in list.indices) return
        list[index] = list[index].copy(answer = answer)
        _items.value = list
    }

    /**
     * 保存问题集
     * 前置校验：
     * 1. 问题集名称不能为空
     * 2. 题目数 >= MIN_QUESTIONS && <= MAX_QUESTIONS
     * 3. 所有题目必须已设置答案
     */
    fun save() {
        // The checks run in order and stop at the first failure, so only one toast is shown.
        val name = _setName.value.trim()
        if (name.isEmpty()) {
            _toastMessage.value = "请先填写问题集名称"
            return
        }
        val list = _items.value
        // For example, 3 items fails here and the toast reports the minimum of 5 and the current
        // count of 3.
        if (list.size < MIN_QUESTIONS) {
            _toastMessage.value = "至少需要 $MIN_QUESTIONS 道题（当前 ${list.size} 道）"
            return
        }
        if (list.size > MAX_QUESTIONS) {
            _toastMessage.value = "最多 $MAX_QUESTIONS 道题（当前 ${list.size} 道）"
            return
        }
        // 检查每道题是否都已设置答案
        val unanswered = list.indexOfFirst { it.answer.isNullOrBlank() }
        // indexOfFirst is 0-based and treats a null or blank answer as unanswered. An unanswered
        // item at index 2 is reported as question 3.
        if (unanswered >= 0) {
            val qNum = unanswered + 1
            _toastMessage.value = "第 ${qNum} 题还未作答，请点击题目设置答案"
            return
        }
        // isSaving is raised before the launch and reset in finally, and that also covers the
        // signed-out return.
        _isSaving.value = true
        viewModelScope.launch {
            try {
                val userId = dataStoreManager.userId.first()
                if (userId == null || userId <= 0) {
                    _toastMessage.value = "请先登录后再保存"
                    return@launch
                }
                val now = System.currentTimeMillis()
                // The store creates a new id only when no set is being edited.
                val id = editingId ?: store.newId()
                // The existing set is looked up only to keep its createdAt; if the lookup returns
                // null, now is used.
                val existing = editingId?.let { store.getById(userId, it) }
                val qs = MyQuestionSet(
                    id = id,
                    name = name,
                    items = list,
                    createdAt = existing?.createdAt ?: now,
                    updatedAt = now
                )
                store.save(userId, qs)
                // Remembering the id makes every later save overwrite this set.
                editingId = id
                _toastMessage.value = "问题集「$name」已保存"
                // Nothing here resets saved, so it stays true after the first successful save.
                _saved.value = true
            } catch (e: Exception) {
                Log.e(TAG, "保存失败", e)
                _toastMessage.value = "保存失败: ${e.message}"
            } finally {
                _isSaving.value = false
            }
        }
    }

    // ── 内部加载 ─────────────────────────────────────────────

    private fun loadSet(setId: String) {
        viewModelScope.launch {
            try {
                val userId = dataStoreManager.userId.first()
                // When signed out this returns without a toast and the editor stays empty, as for
                // a new set.
                if (userId == null || userId <= 0) return@launch
                val qs = store.getById(userId, setId)
                if (qs == null) {
                    _toastMessage.value = "未找到该问题集"
                    return@launch
                }
                // The loaded id becomes editingId, so the next save overwrites this set.
                editingId = qs.id
                _setName.value = qs.name
                _items.value = qs.items
            } catch (e: Exception) {
                Log.e(TAG, "加载问题集失败", e)
                _toastMessage.value = "加载失败: ${e.message}"
            }
        }
    }

    private fun loadCategories() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = userRepository.getMatchCategories()
                if (result.isSuccess) {
                    // A success carrying null becomes an empty list, which also leaves init's
                    // guard open.
                    _categories.value = result.getOrNull() ?: emptyList()
                } else {
                    // The exception's own message is used when present, otherwise the fallback
                    // text.
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "获取分类失败"
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取分类失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    private fun loadSystemQuestions(categoryId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                // getAdminMatchQuestions 返回 Result<MatchQuestionsPage>
                val result = userRepository.getAdminMatchQuestions(categoryId)
                if (result.isSuccess) {
                    val page = result.getOrNull()
                    // A null page is treated as having no questions.
                    _systemQuestions.value = page?.questions ?: emptyList()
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
}
