/*
 * Holds the match-quiz screen state as read-only StateFlows backed by private MutableStateFlows,
 * and fills them from UserRepository calls. Each action launches a coroutine in viewModelScope,
 * unwraps the repository's Result, and writes either data or a message into _toastMessage. Loading
 * categories and questions share _isLoading, while creating questions and submitting answers share
 * _isSubmitting. The UI is expected to call clearToastMessage and clearCreateSuccess after
 * handling those events, and a correct or wrong answer refreshes the stats.
 */
package com.teltera.net.ui.match

import android.util.Log

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.teltera.net.data.model.CreateMatchQuestionRequest
import com.teltera.net.data.model.MatchAnswerRequest
import com.teltera.net.data.model.MatchCategory
import com.teltera.net.data.model.MatchQuestion
import com.teltera.net.data.model.MatchStats
import com.teltera.net.data.repository.UserRepository

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

@HiltViewModel
class MatchViewModel @Inject constructor(
    private val userRepository: UserRepository
) : ViewModel() {

    companion object {
        private const val TAG = "MatchViewModel"
    }

    // 分类列表
    private val _categories = MutableStateFlow<List<MatchCategory>>(emptyList())
    val categories: StateFlow<List<MatchCategory>> = _categories.asStateFlow()

    // 选中的分类ID
    private val _selectedCategoryId = MutableStateFlow<Int?>(null)
    val selectedCategoryId: StateFlow<Int?> = _selectedCategoryId.asStateFlow()

    // 当前分类的问题列表
    private val _questions = MutableStateFlow<List<MatchQuestion>>(emptyList())
    val questions: StateFlow<List<MatchQuestion>> = _questions.asStateFlow()

    // 加载状态
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()

    // 提交状态
    private val _isSubmitting = MutableStateFlow(false)
    val isSubmitting: StateFlow<Boolean> = _isSubmitting.asStateFlow()

    // Toast消息（用于一次性消息事件）
    private val _toastMessage = MutableStateFlow<String?>(null)
    /**
     * A StateFlow does not re-emit a value equal to its current one, so the same message set twice
     * in a row only reaches collectors again if clearToastMessage has reset it to null in between.
     */
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    // 创建成功事件
    private val _createSuccess = MutableStateFlow(false)
    /**
     * Stays true until clearCreateSuccess is called, so a second successful create without a reset
     * emits nothing new.
     */
    val createSuccess: StateFlow<Boolean> = _createSuccess.asStateFlow()

    // 统计数据
    private val _stats = MutableStateFlow<MatchStats?>(null)
    val stats: StateFlow<MatchStats?> = _stats.asStateFlow()

    /**
     * 清除Toast消息
     */
    fun clearToastMessage() {
        _toastMessage.value = null
    }

    /**
     * 清除创建成功状态
     */
    fun clearCreateSuccess() {
        _createSuccess.value = false
    }

    /**
     * 加载分类列表
     */
    fun loadCategories() {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = userRepository.getMatchCategories()
                if (result.isSuccess) {
                    // A successful result whose value is null still clears the list to empty
                    // rather than keeping old categories.
                    _categories.value = result.getOrNull() ?: emptyList()
                    Log.d(TAG, "加载分类成功: ${_categories.value.size}个")
                } else {
                    // Uses the fixed text when there is no exception or its message is null.
                    val error = result.exceptionOrNull()?.message ?: "获取分类失败"
                    _toastMessage.value = error
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取分类失败: ${e.message}"
                Log.e(TAG, "加载分类异常", e)
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 选择分类并加载问题
     */
    fun selectCategory(categoryId: Int) {
        // Set before loading starts so the check in loadQuestions can tell whether a response
        // still matches the current selection.
        _selectedCategoryId.value = categoryId
        loadQuestions(categoryId)
    }

    /**
     * 加载问题列表
     */
    private fun loadQuestions(categoryId: Int) {
        viewModelScope.launch {
            _isLoading.value = true
            try {
                val result = userRepository.getMatchQuestions(categoryId)
                // Drops stale responses: after selecting 1 and then 2, if category 1's result
                // arrives last, the selection is 2, not 1, so neither questions nor toast change,
                // although finally still clears _isLoading.
                if (_selectedCategoryId.value != categoryId) return@launch
                if (result.isSuccess) {
                    val page = result.getOrNull()
                    // A null page gives an empty list, so switching to a category that fails this
                    // way does not show the previous category's questions.
                    _questions.value = page?.questions ?: emptyList()
                } else {
                    val error = result.exceptionOrNull()?.message ?: "获取问题失败"
                    _toastMessage.value = error
                }
            } catch (e: Exception) {
                _toastMessage.value = "获取问题失败: ${e.message}"
            } finally {
                _isLoading.value = false
            }
        }
    }

    /**
     * 创建问题
     */
    fun createQuestion(
        categoryId: Int,
        question: String,
        optionA: String,
        optionB: String,
        optionC: String,
        correctAnswer: String? = null
    ) {
        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                // correctAnswer defaults to null and is passed through unchanged.
                val request = CreateMatchQuestionRequest(
                    categoryId = categoryId,
                    question = question,
                    optionA = optionA,
                    optionB = optionB,
                    optionC = optionC,
                    correctAnswer = correctAnswer
                )

                val result = userRepository.createMatchQuestion(request)
                if (result.isSuccess) {
                    _toastMessage.value = "提交成功"
                    // The UI watches this to react to the create, for example by closing a form,
                    // and then resets it with clearCreateSuccess.
                    _createSuccess.value = true
                    Log.d(TAG, "创建问题成功")
                } else {
                    val error = result.exceptionOrNull()?.message ?: "创建失败"
                    _toastMessage.value = error
                    Log.e(TAG, "创建问题失败: ${result.exceptionOrNull()?.message}")
                }
            } catch (e: Exception) {
                _toastMessage.value = "创建失败: ${e.message}"
                Log.e(TAG, "创建问题异常", e)
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    /**
     * 提交答案
     */
    fun submitAnswer(questionId: Int, selectedOption: String) {
        viewModelScope.launch {
            _isSubmitting.value = true
            try {
                val request = MatchAnswerRequest(
                    questionId = questionId,
                    selectedOption = selectedOption
                )

                val result = userRepository.submitMatchAnswer(request)
                if (result.isSuccess) {
                    val response = result.getOrNull()
                    // Only an explicit true counts as correct, so a null response or a null
                    // isCorrect shows the wrong-answer message.
                    val message = if (response?.isCorrect == true) "回答正确！" else "回答错误"
                    _toastMessage.value = message
                    // loadStats starts its own coroutine, so _isSubmitting is reset without
                    // waiting for the stats to arrive.
                    loadStats()
                } else {
                    val error = result.exceptionOrNull()?.message ?: "提交失败"
                    _toastMessage.value = error
                }
            } catch (e: Exception) {
                _toastMessage.value = "提交失败: ${e.message}"
            } finally {
                _isSubmitting.value = false
            }
        }
    }

    /**
     * 加载统计数据
     */
    fun loadStats() {
        // Does not touch _isLoading, so a stats refresh shows no loading indicator.
        viewModelScope.launch {
            try {
                val result = userRepository.getMatchStats()
                if (result.isSuccess) {
                    // A failed Result or an exception leaves the previous stats in place and shows
                    // no toast, and a successful Result with a null value sets stats to null.
                    _stats.value = result.getOrNull()
                }
            } catch (e: Exception) {
                Log.e(TAG, "加载统计失败", e)
            }
        }
    }
}
