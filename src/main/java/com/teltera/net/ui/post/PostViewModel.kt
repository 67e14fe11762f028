/*
 * Holds the state behind the post feed, post detail, comment, report and forward screens as
 * StateFlows that the UI collects, and changes that state from coroutines launched in
 * viewModelScope after repository calls. The paged feeds are rebuilt through flatMapLatest
 * whenever their trigger flow changes value. Most repository calls return a Result. On success the
 * matching local lists and the post detail are patched in place with copy, map or filter instead
 * of being fetched again. On failure a PostUiState.Error with a fallback message is written. Many
 * operations write to the single uiState, so whichever coroutine writes last decides its value.
 */
package com.teltera.net.ui.post

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.teltera.net.data.model.Comment
import com.teltera.net.data.model.Post
import com.teltera.net.data.model.User
import com.teltera.net.data.repository.PostRepository
import com.teltera.net.data.repository.UserRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Post ViewModel
 *
 * - 使用 Paging3 分页加载帖子
 */
@HiltViewModel
class PostViewModel @Inject constructor(
    internal val postRepository: PostRepository,
    private val userRepository: UserRepository
) : ViewModel() {

    /**
     * Shared by detail loading, comment loading, publishing, deleting, reporting and forwarding; a
     * later call overwrites any earlier state, so the UI should react to one-shot states and then
     * call resetUiState.
     */
    internal val _uiState = MutableStateFlow<PostUiState>(PostUiState.Idle)
    val uiState: StateFlow<PostUiState> = _uiState.asStateFlow()

    // ==================== Paging3 分页数据 ====================

    /**
     * 论坛帖子刷新触发器
     */
    private val _refreshTrigger = MutableStateFlow(0)

    /**
     * 论坛帖子流 - 使用 Paging3 分页加载，触发器变化时重新加载
     */
    val posts: Flow<PagingData<Post>> = _refreshTrigger.flatMapLatest {
        // Each new trigger value builds a fresh flow and flatMapLatest cancels the previous one;
        // cachedIn keeps the loaded pages in viewModelScope, so collectors that re-subscribe share
        // them instead of starting a new load.
        flow { emitPosts(this) }
    }.cachedIn(viewModelScope)

    /**
     * 我的帖子流 - 使用 Paging3 分页加载，设置用户ID后开始加载
     */
    private val _myPostsUserId = MutableStateFlow<Long?>(null)
    /**
     * filterNotNull keeps this stream empty until setMyUserId is called; because a StateFlow
     * ignores a value equal to its current one, setting the same user id again does not restart
     * the load.
     */
    val myPosts: Flow<PagingData<Post>> = _myPostsUserId.filterNotNull().flatMapLatest { userId ->
        flow { emitMyPosts(this, userId) }
    }.cachedIn(viewModelScope)

    // ==================== 帖子详情 ====================

    // 帖子详情
    internal val _postDetail = MutableStateFlow<Post?>(null)
    /**
     * Null until getPostDetail succeeds; likes, comment additions and deletions only patch this
     * copy when it is non-null.
     */
    val postDetail: StateFlow<Post?> = _postDetail.asStateFlow()

    // 帖子详情版本号，每次本地更新帖子详情时递增
    private val _postDetailVersion = MutableStateFlow(0)
    /**
     * Only likePost and unlikePost increment this, so observers can tell that the like fields
     * changed even when they compare posts loosely.
     */
    val postDetailVersion: StateFlow<Int> = _postDetailVersion.asStateFlow()

    // 评论列表
    internal val _comments = MutableStateFlow<List<Comment>>(emptyList())
    /**
     * Page 1 from getComments replaces this list, later pages are appended, and new top-level
     * comments are put at the front.
     */
    val comments: StateFlow<List<Comment>> = _comments.asStateFlow()

    // 评论回复列表（用于显示某个评论的所有回复）
    internal val _commentReplies = MutableStateFlow<List<Comment>>(emptyList())
    /**
     * Replaced as a whole by getCommentReplies; addComment inserts new replies into it locally.
     */
    val commentReplies: StateFlow<List<Comment>> = _commentReplies.asStateFlow()

    // 当前选中的评论（用于点击回复）
    private val _selectedComment = MutableStateFlow<Comment?>(null)
    val selectedComment: StateFlow<Comment?> = _selectedComment.asStateFlow()

    // 当前选中的成员（用于举报用户）
    private val _selectedMember = MutableStateFlow<User?>(null)
    val selectedMember: StateFlow<User?> = _selectedMember.asStateFlow()

    // 跳转到用户详情页的事件
    private val _navigateToProfile = MutableSharedFlow<Long>()
    /**
     * With no replay or buffer, an id emitted while nothing collects is dropped, and an emit with
     * collectors present suspends until they receive it.
     */
    val navigateToProfile: SharedFlow<Long> = _navigateToProfile.asSharedFlow()

    // Toast消息（用于显示提示信息）
    private val _toastMessage = MutableStateFlow<String?>(null)
    /**
     * Being a StateFlow, the same text set twice in a row emits only once, so the UI should call
     * clearToastMessage after showing a message.
     */
    val toastMessage: StateFlow<String?> = _toastMessage.asStateFlow()

    // 当前帖子是否已收藏（本地状态）
    private val _isFavorite = MutableStateFlow(false)
    val isFavorite: StateFlow<Boolean> = _isFavorite.asStateFlow()

    /**
     * 收藏/取消收藏当前帖子（仅本地，没有收藏接口）
     */
    fun toggleFavorite() {
        // Only local state changes here; no repository call is made.
        _isFavorite.value = !_isFavorite.value
        // The toast text follows the new value, e.g. false becomes true and the "已收藏" text is
        // shown.
        _toastMessage.value = if (_isFavorite.value) "已收藏" else "已取消收藏"
    }

    // ==================== 帖子举报分类 ====================

    // 是否显示帖子举报对话框
    private val _showPostReportDialog = MutableStateFlow(false)
    val showPostReportDialog: StateFlow<Boolean> = _showPostReportDialog.asStateFlow()

    // 帖子举报理由列表
    private val _reportTypes = MutableStateFlow<List<String>>(emptyList())
    val reportTypes: StateFlow<List<String>> = _reportTypes.asStateFlow()

    // ==================== 用户举报列表 ====================

    // 是否显示用户举报对话框
    private val _showUserReportDialog = MutableStateFlow(false)
    val showUserReportDialog: StateFlow<Boolean> = _showUserReportDialog.asStateFlow()

    // 用户举报理由列表
    private val _userReportReasons = MutableStateFlow<List<String>>(emptyList())
    val userReportReasons: StateFlow<List<String>> = _userReportReasons.asStateFlow()

    /**
     * Both reason lists are requested once per ViewModel instance, so the report dialogs can show
     * them without loading again.
     */
    init {
        loadReportTypes()
        loadUserReportReasons()
    }

    /**
     * 设置当前用户ID
     */
    fun setMyUserId(userId: Long) {
        // Writing a non-null id here starts the myPosts paging stream.
        _myPostsUserId.value = userId
    }

    /**
     * 进入社区页时加载帖子：重新拉取论坛帖子流
     */
    fun loadNearbyPosts() {
        refresh()
    }

    /**
     * 进入社区页时加载二手物品：本应用没有二手物品数据，无需加载
     */
    fun loadNearbySecondhandItems() {
    }

    /**
     * 刷新帖子列表（重新创建 Flow）
     */
    fun refresh() {
        // The counter is incremented rather than set because a StateFlow drops equal values; going
        // from 0 to 1 emits a new value and flatMapLatest restarts the feed.
        _refreshTrigger.value += 1
    }

    /**
     * 获取帖子详情
     */
    fun getPostDetail(postId: Long) {
        // Sets Loading, and on success stores the post, sets Idle and then calls getComments,
        // which sets Loading again until the comments arrive; on failure the previous detail stays
        // and no comments are requested.
        viewModelScope.launch {
            _uiState.value = PostUiState.Loading
            val result = postRepository.getPostDetail(postId)
            if (result.isSuccess) {
                _postDetail.value = result.getOrNull()
                _uiState.value = PostUiState.Idle
                // 自动加载评论
                getComments(postId)
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "获取帖子详情失败")
            }
        }
    }

    /**
     * 发布帖子（无图片上传）
     */
    fun publishPost(content: String, images: List<String>) {
        // The image strings are passed to the repository as given, without an upload step.
        viewModelScope.launch {
            _uiState.value = PostUiState.Loading
            val result = postRepository.publishPost(content, images)
            if (result.isSuccess) {
                _uiState.value = PostUiState.PublishSuccess
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "发布失败")
            }
        }
    }

    /**
     * 发布帖子（有图片上传）
     */
    fun publishPostWithUpload(content: String, images: List<String>) {
        // Images are uploaded before the post is published, so an upload failure ends the
        // coroutine with an Error and no post is created.
        viewModelScope.launch {
            _uiState.value = PostUiState.Loading

            // 先上传图片（如果没有图片，跳过）
            val uploadedUrls = if (images.isEmpty()) {
                emptyList()
            } else {
                val uploadResult = postRepository.uploadImages(images)
                if (!uploadResult.isSuccess) {
                    _uiState.value = PostUiState.Error(uploadResult.exceptionOrNull()?.message ?: "图片上传失败")
                    return@launch
                }
                // A successful upload with no result or no urls publishes the post with an empty
                // image list.
                uploadResult.getOrNull()?.urls ?: emptyList()
            }

            // 发布帖子
            val result = postRepository.publishPost(content, uploadedUrls)
            if (result.isSuccess) {
                _uiState.value = PostUiState.PublishSuccess
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "发布失败")
            }
        }
    }

    // 点赞防抖标志
    private var isLiking = false

    /**
     * 点赞
     *
     * - 成功后更新本地状态
     * - 防抖机制：避免重复点击
     */
    fun likePost(postId: Long) {
        // isLiking is a plain var shared with unlikePost; viewModelScope runs on the main
        // dispatcher, so the check and set happen before the first suspension and a second tap
        // while a request is pending returns early, even when it is the opposite action.
        viewModelScope.launch {
            // 防抖：如果正在处理中，忽略新的请求
            if (isLiking) {
                Log.d("PostViewModel", "likePost: already liking, ignoring")
                return@launch
            }
            isLiking = true

            // The local patch happens only when a detail is loaded; the paged feed is not changed
            // here.
            val result = postRepository.likePost(postId)
            if (result.isSuccess) {
                // 更新本地状态
                _postDetail.value?.let { post ->
                    _postDetail.value = post.copy(
                        isLiked = true,
                        likeCount = post.likeCount + 1
                    )
                    // 增加版本号
                    _postDetailVersion.value += 1
                    Log.d("PostViewModel", "likePost: updated likeCount to ${_postDetail.value?.likeCount}, isLiked to ${_postDetail.value?.isLiked}")
                }
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "点赞失败")
            }

            // Cleared after both success and failure so the next tap is handled.
            isLiking = false
        }
    }

    /**
     * 取消点赞
     *
     * 防抖机制：避免重复点击
     */
    fun unlikePost(postId: Long) {
        viewModelScope.launch {
            // 防抖：如果正在处理中，忽略新的请求
            if (isLiking) {
                Log.d("PostViewModel", "unlikePost: already liking, ignoring")
                return@launch
            }
            isLiking = true

            val result = postRepository.unlikePost(postId)
            // Floors the count at 0, so a detail showing 0 likes stays at 0 after a successful
            // unlike.
            if (result.isSuccess) {
                _postDetail.value?.let { post ->
                    _postDetail.value = post.copy(
                        isLiked = false,
                        likeCount = maxOf(0, post.likeCount - 1)
                    )
                    // 增加版本号
                    _postDetailVersion.value += 1
                    Log.d("PostViewModel", "unlikePost: updated likeCount to ${_postDetail.value?.likeCount}, isLiked to ${_postDetail.value?.isLiked}")
                }
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "取消点赞失败")
            }

            isLiking = false
        }
    }

    /**
     * 点赞评论
     */
    fun likeComment(commentId: Long) {
        // The comment id is looked up in both the comment list and the reply list because the same
        // comment may be shown in either; a null likeCount counts as 0, so null becomes 1.
        viewModelScope.launch {
            val result = postRepository.likeComment(commentId)
            if (result.isSuccess) {
                // 更新评论列表
                _comments.value = _comments.value.map { comment ->
                    if (comment.id == commentId) {
                        comment.copy(isLiked = true, likeCount = (comment.likeCount ?: 0) + 1)
                    } else comment
                }
                // 同时更新回复列表
                _commentReplies.value = _commentReplies.value.map { reply ->
                    if (reply.id == commentId) {
                        reply.copy(isLiked = true, likeCount = (reply.likeCount ?: 0) + 1)
                    } else reply
                }
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "评论点赞失败")
            }
        }
    }

    /**
     * 取消点赞评论
     */
    fun unlikeComment(commentId: Long) {
        viewModelScope.launch {
            val result = postRepository.unlikeComment(commentId)
            if (result.isSuccess) {
                // 更新评论列表
                _comments.value = _comments.value.map { comment ->
                    if (comment.id == commentId) {
                        // A null or 0 likeCount becomes 0 rather than going negative.
                        comment.copy(isLiked = false, likeCount = maxOf(0, (comment.likeCount ?: 0) - 1))
                    } else comment
                }
                // 同时更新回复列表
                _commentReplies.value = _commentReplies.value.map { reply ->
                    if (reply.id == commentId) {
                        reply.copy(isLiked = false, likeCount = maxOf(0, (reply.likeCount ?: 0) - 1))
                    } else reply
                }
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "取消评论点赞失败")
            }
        }
    }

    /**
     * 获取评论列表
     */
    fun getComments(postId: Long, page: Int = 1) {
        // Page 1 replaces the list and any other page is appended without removing duplicates;
        // e.g. 20 loaded comments plus a page 2 with 10 items gives 30.
        viewModelScope.launch {
            _uiState.value = PostUiState.Loading
            val result = postRepository.getComments(postId, page)
            if (result.isSuccess) {
                // A successful result with no response leaves the list as it was, but still sets
                // Idle.
                result.getOrNull()?.let { response ->
                    // 调试日志：打印Comment调试信息
                    Log.d("PostViewModel", "getComments: received ${response.items.size} comments")
                    response.items.forEach { comment ->
                        Log.d("PostViewModel", "Comment: id=${comment.id}, replyTo=${comment.replyTo}, replyToUserId=${comment.replyToUserId}")
                    }

                    // 如果是第一页，直接设置；否则追加
                    if (page == 1) {
                        _comments.value = response.items
                    } else {
                        _comments.value = _comments.value + response.items
                    }
                }
                _uiState.value = PostUiState.Idle
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "获取评论失败")
            }
        }
    }

    /**
     * 添加评论
     *
     * 支持图片评论（和跟帖）
     *
     * @param replyToCommentId 被评论的评论ID（真正的父评论ID，用于Reply类型）
     */
    fun addComment(postId: Long, content: String, replyTo: Long? = null, replyToUserId: Long? = null, replyToCommentId: Long? = null, images: List<String>? = null) {
        // uiState is not set to Loading here, so the screen shows no progress state while a
        // comment is sent.
        viewModelScope.launch {
            // replyToCommentId is sent to the repository and also places the new reply in the
            // local list.
            val result = postRepository.addComment(postId, content, replyTo, replyToUserId, replyToCommentId, images)
            if (result.isSuccess) {
                // A successful result carrying null throws here.
                val newComment = result.getOrNull()!!
                // 如果是回复评论，直接添加到回复列表（排序后的位置）
                if (replyTo != null) {
                    val currentReplies = _commentReplies.value.toMutableList()
                    // 找到插入位置：在相同replyToCommentId的其他回复之后
                    val insertIndex = currentReplies.indexOfFirst {
                        it.replyToCommentId == replyToCommentId
                    }
                    if (insertIndex >= 0) {
                        // 找到该评论的其他回复，插入到最后一个回复之后
                        val lastReplyIndex = currentReplies.indexOfLast {
                            it.replyToCommentId == replyToCommentId
                        }
                        // Inserts after the last sibling reply, e.g. replies [A(5), B(5), C(7)]
                        // with a new reply to 5 gives index 1 as the last match and [A, B, new,
                        // C].
                        currentReplies.add(lastReplyIndex + 1, newComment)
                    } else {
                        // 没有其他回复，添加到主评论之后
                        currentReplies.add(newComment)
                    }
                    // A new list is assigned so the StateFlow sees a changed value and emits it.
                    _commentReplies.value = currentReplies
                } else {
                    // 主评论直接添加到列表开头
                    _comments.value = listOf(newComment) + _comments.value
                }

                // 更新帖子的评论数
                _postDetail.value?.let { post ->
                    _postDetail.value = post.copy(commentCount = post.commentCount + 1)
                }
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "评论失败")
            }
        }
    }

    /**
     * 处理页面事件
     */
    fun onEvent(event: PostEvent) {
        // A SubmitCommentReply event is turned into addComment with parentCommentId as replyTo and
        // repliedUserId as replyToUserId; images stay null.
        when (event) {
            is PostEvent.SubmitCommentReply -> addComment(
                postId = event.postId,
                content = event.content,
                replyTo = event.parentCommentId,
                replyToUserId = event.repliedUserId,
                replyToCommentId = event.replyToCommentId
            )
        }
    }

    /**
     * 获取评论的所有回复
     */
    fun getCommentReplies(commentId: Long) {
        viewModelScope.launch {
            // On failure nothing is written, neither the list nor uiState, so the earlier replies
            // stay on screen.
            val result = postRepository.getCommentReplies(commentId)
            if (result.isSuccess) {
                result.getOrNull()?.let { replies ->
                    _commentReplies.value = replies
                }
            }
        }
    }

    /**
     * 选中评论（用于回复）
     */
    fun selectComment(comment: Comment) {
        Log.d("PostViewModel", "selectComment called: id=${comment.id}, userName=${comment.userName}")
        // Holds the comment the next reply will target until clearSelectedComment sets it back to
        // null.
        _selectedComment.value = comment
        Log.d("PostViewModel", "selectedComment set to: ${_selectedComment.value}")
    }

    /**
     * 清除选中的评论
     */
    fun clearSelectedComment() {
        _selectedComment.value = null
    }

    /**
     * 删除评论
     */
    fun deleteComment(postId: Long, commentId: Long) {
        // Only the entry with the deleted id is removed from each list, and the post's comment
        // count drops by one but not below 0.
        viewModelScope.launch {
            _uiState.value = PostUiState.Loading
            val result = postRepository.deleteComment(postId, commentId)
            if (result.isSuccess) {
                // 从评论列表中移除
                _comments.value = _comments.value.filter { it.id != commentId }
                // 从回复列表中移除
                _commentReplies.value = _commentReplies.value.filter { it.id != commentId }
                _postDetail.value?.let { post ->
                    _postDetail.value = post.copy(commentCount = maxOf(0, post.commentCount - 1))
                }
                _uiState.value = PostUiState.DeleteSuccess
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "删除评论失败")
            }
        }
    }

    /**
     * 删除帖子
     */
    fun deletePost(postId: Long) {
        viewModelScope.launch {
            _uiState.value = PostUiState.Loading
            // 删除后页面立即返回、ViewModel 随之清除，请求不随 viewModelScope 取消
            val result = withContext(NonCancellable) { postRepository.deletePost(postId) }
            if (result.isSuccess) {
                // The feed is not refreshed here.
                _uiState.value = PostUiState.DeleteSuccess
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "删除帖子失败")
            }
        }
    }

    /**
     * 重置UI状态
     */
    fun resetUiState() {
        // Clears one-shot states such as PublishSuccess, DeleteSuccess, ReportSuccess,
        // ForwardSuccess or Error so they are not handled twice.
        _uiState.value = PostUiState.Idle
    }

    /**
     * 清除Toast消息
     */
    fun clearToastMessage() {
        _toastMessage.value = null
    }

    /**
     * 清除选中的成员
     */
    fun clearSelectedMember() {
        _selectedMember.value = null
    }

    /**
     * 显示作者详情
     * 规则：只能查看异性资料，同性资料不可查看
     *
     * @param authorId 作者ID
     * @param myGender 当前登录用户的性别
     */
    fun showAuthorDetail(authorId: Long, myGender: Int?) {
        // authorId <= 1 时不跳转
        if (authorId <= 1) {
            // Ids of 1 or less return before any request is made, so no toast is shown and nothing
            // is navigated.
            return
        }

        viewModelScope.launch {
            val result = userRepository.getUserDetail(authorId)
            if (result.isSuccess) {
                val userDetail = result.getOrNull()
                if (userDetail != null) {
                    // 判断是否是同性
                    val isSameGender = myGender != null && userDetail.gender != null && myGender == userDetail.gender
                    // A successful result with a null user does nothing.
                    if (isSameGender) {
                        // 同性不能查看详情
                        _toastMessage.value = "仅可查看异性资料"
                    } else {
                        // 跳转到用户主页
                        _navigateToProfile.emit(authorId)
                    }
                }
            } else {
                // 获取失败，显示错误提示
                _toastMessage.value = result.exceptionOrNull()?.message ?: "获取用户信息失败"
            }
        }
    }

    // ==================== 帖子举报方法 ====================

    /**
     * 加载帖子举报理由列表
     */
    private fun loadReportTypes() {
        viewModelScope.launch {
            // This call returns the list directly instead of a Result, and whatever it returns
            // replaces the current types.
            val types = postRepository.getPostReportTypes()
            _reportTypes.value = types
        }
    }

    /**
     * 显示帖子举报对话框
     */
    fun showPostReportDialog() {
        _showPostReportDialog.value = true
    }

    /**
     * 隐藏帖子举报对话框
     */
    fun dismissPostReportDialog() {
        _showPostReportDialog.value = false
    }

    /**
     * 举报帖子
     */
    fun reportPost(reason: String, description: String?) {
        // Returns without any request or message when no post detail is loaded; the id comes from
        // the loaded detail and not from a parameter.
        val post = _postDetail.value ?: return
        viewModelScope.launch {
            _uiState.value = PostUiState.Loading
            val result = postRepository.reportPost(post.id, reason, description)
            if (result.isSuccess) {
                Log.d("PostViewModel", "举报帖子成功: ${post.id}, 原因: $reason")
                _uiState.value = PostUiState.ReportSuccess
            } else {
                val message = result.exceptionOrNull()?.message ?: "举报失败"
                Log.e("PostViewModel", "举报帖子失败: $message")
                _uiState.value = PostUiState.Error(message)
            }
        }
    }

    /**
     * 转发帖子
     *
     * - 成功后自动刷新列表
     */
    fun forwardPost(postId: Long, content: String?) {
        viewModelScope.launch {
            _uiState.value = PostUiState.Loading
            // A null note is sent as an empty string.
            val result = postRepository.forwardPost(postId, content ?: "")
            if (result.isSuccess) {
                // ForwardSuccess is set before refresh bumps the trigger, so the feed reloads and
                // can include the forwarded post.
                _uiState.value = PostUiState.ForwardSuccess
                // 刷新帖子列表，让新转发的帖子显示出来
                refresh()
            } else {
                _uiState.value = PostUiState.Error(result.exceptionOrNull()?.message ?: "转发失败")
            }
        }
    }

    // ==================== 用户举报方法 ====================

    /**
     * 加载用户举报理由列表
     */
    private fun loadUserReportReasons() {
        viewModelScope.launch {
            // Assigned as returned, like the post report types.
            val reasons = userRepository.getReportReasons()
            _userReportReasons.value = reasons
        }
    }

    /**
     * 显示用户举报对话框
     */
    fun showUserReportDialog(user: User) {
        // The member is stored before the dialog opens so reportUser has a target; dismissing the
        // dialog keeps it until clearSelectedMember is called.
        _selectedMember.value = user
        _showUserReportDialog.value = true
    }

    /**
     * 隐藏用户举报对话框
     */
    fun dismissUserReportDialog() {
        _showUserReportDialog.value = false
    }

    /**
     * 举报用户
     */
    fun reportUser(reason: String, description: String?) {
        // Results go to the toast instead of uiState, and any Exception thrown inside the block is
        // also turned into a toast message.
        viewModelScope.launch {
            try {
                val user = _selectedMember.value
                // A missing member gives a toast and no request is made.
                if (user == null) {
                    _toastMessage.value = "举报失败：未选中用户"
                    return@launch
                }
                val result = userRepository.reportUser(user.id, reason, description)
                if (result.isSuccess) {
                    _toastMessage.value = "举报已提交，感谢您的反馈"
                } else {
                    _toastMessage.value = result.exceptionOrNull()?.message ?: "举报失败，请稍后重试"
                }
            } catch (e: Exception) {
                _toastMessage.value = "举报失败: ${e.message}"
            }
        }
    }
}
