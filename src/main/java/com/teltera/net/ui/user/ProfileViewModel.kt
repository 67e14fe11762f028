/*
 * Holds the profile screen's state as StateFlows and fills them by calling AuthRepository inside
 * viewModelScope coroutines. The current user is loaded first and is later replaced by whatever
 * user object a profile update, photo upload or photo deletion returns, so the last call to finish
 * wins. Profile edits and photo uploads share one isUploading flag but report through separate
 * error and success flows. The screen resets those flows with clearUpdateState and
 * clearUploadState after reading them. Repository failures arrive as Result values and are folded
 * into state, while thrown exceptions are caught; only the two write paths surface either as error
 * text.
 */
package com.teltera.net.ui.user

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.teltera.net.data.model.ProfileOptions
import com.teltera.net.data.model.UpdateProfileRequest
import com.teltera.net.data.model.User
import com.teltera.net.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

@HiltViewModel
class ProfileViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {
    
    /**
     * Null until loadCurrentUser succeeds, then overwritten by the user returned from
     * updateUserProfile, uploadLifePhotos and deleteLifePhoto; it can become null again if a
     * successful result carries null.
     */
    private val _currentUser = MutableStateFlow<User?>(null)
    val currentUser: StateFlow<User?> = _currentUser.asStateFlow()
    
    private val _profileOptions = MutableStateFlow<ProfileOptions?>(null)
    val profileOptions: StateFlow<ProfileOptions?> = _profileOptions.asStateFlow()
    
    /**
     * Stays empty until getBirthYears succeeds, and a null list from the repository is stored as
     * empty.
     */
    private val _birthYears = MutableStateFlow<List<Int>>(emptyList())
    val birthYears: StateFlow<List<Int>> = _birthYears.asStateFlow()
    
    private val _isLoading = MutableStateFlow(false)
    val isLoading: StateFlow<Boolean> = _isLoading.asStateFlow()
    
    /**
     * Both updateUserProfile and uploadLifePhotos set this flag; if the two overlap, the first to
     * finish clears it while the other is still running.
     */
    private val _isUploading = MutableStateFlow(false)
    val isUploading: StateFlow<Boolean> = _isUploading.asStateFlow()
    
    private val _uploadError = MutableStateFlow<String?>(null)
    val uploadError: StateFlow<String?> = _uploadError.asStateFlow()
    
    /**
     * Together with uploadError, this is a one-shot outcome of uploadLifePhotos that stays set
     * until clearUploadState or the next upload resets it.
     */
    private val _uploadSuccess = MutableStateFlow(false)
    val uploadSuccess: StateFlow<Boolean> = _uploadSuccess.asStateFlow()
    
    // 用户资料更新相关状态
    private val _updateError = MutableStateFlow<String?>(null)
    val updateError: StateFlow<String?> = _updateError.asStateFlow()
    
    /**
     * Follows the same one-shot pattern as the upload pair and is reset by clearUpdateState or by
     * the next updateUserProfile call.
     */
    private val _updateSuccess = MutableStateFlow(false)
    val updateSuccess: StateFlow<Boolean> = _updateSuccess.asStateFlow()
    
    fun loadCurrentUser() {
        viewModelScope.launch {
            // Only this method touches isLoading, and the finally block clears it even when the
            // call throws.
            _isLoading.value = true
            try {
                Log.d("ProfileViewModel", "开始加载当前用户信息...")
                val result = authRepository.getCurrentUser()
                // On failure the previous user is kept, so a failed refresh leaves stale data in
                // place rather than clearing it.
                result.fold(
                    onSuccess = { user ->
                        _currentUser.value = user
                        Log.d("ProfileViewModel", "当前用户信息加载成功: ${user?.nickname}, 性别: ${user?.gender}, ID: ${user?.id}, 生活照: ${user?.lifePhotos?.size ?: 0}张")
                    },
                    onFailure = { error ->
                        Log.e("ProfileViewModel", "当前用户信息加载失败: ${error.message ?: "未知错误"}")
                    }
                )
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "加载当前用户信息异常", e)
            } finally {
                _isLoading.value = false
            }
        }
    }
    
    fun loadProfileOptions() {
        viewModelScope.launch {
            try {
                Log.d("ProfileViewModel", "开始加载用户资料选项...")
                
                // 依次加载选项数据和出生年份
                val optionsResult = authRepository.getProfileOptions()
                // The two requests run one after another in the same coroutine, and each result is
                // folded on its own. One failed Result therefore does not stop the other from
                // being stored, and a failed part keeps its earlier value. A throw from the first
                // call skips the second call and is only logged.
                val yearsResult = authRepository.getBirthYears()
                
                // 处理选项数据结果
                optionsResult.fold(
                    onSuccess = { options ->
                        _profileOptions.value = options
                        Log.d("ProfileViewModel", "用户资料选项加载成功")
                    },
                    onFailure = { error ->
                        Log.e("ProfileViewModel", "加载用户资料选项失败: ${error.message ?: "未知错误"}")
                    }
                )
                
                // 处理出生年份结果
                yearsResult.fold(
                    onSuccess = { years ->
                        _birthYears.value = years ?: emptyList()
                        Log.d("ProfileViewModel", "出生年份列表加载成功，共${_birthYears.value.size}个年份")
                    },
                    onFailure = { error ->
                        Log.e("ProfileViewModel", "加载出生年份列表失败: ${error.message ?: "未知错误"}")
                    }
                )
                
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "加载选项数据异常", e)
            }
        }
    }
    
    fun updateUserProfile(request: UpdateProfileRequest) {
        viewModelScope.launch {
            // Both outcome flags are reset before the request, so observers do not see the
            // previous call's result while this one is running.
            _updateError.value = null
            _updateSuccess.value = false
            _isUploading.value = true
            
            try {
                Log.d("ProfileViewModel", "开始更新用户资料...")
                val result = authRepository.updateUserProfile(request)
                result.fold(
                    onSuccess = { user ->
                        _currentUser.value = user
                        _updateSuccess.value = true
                        Log.d("ProfileViewModel", "用户资料更新成功")
                    },
                    onFailure = { error ->
                        val message = error.message ?: "更新失败"
                        _updateError.value = message
                        Log.e("ProfileViewModel", "用户资料更新失败: $message")
                    }
                )
            } catch (e: Exception) {
                // Thrown exceptions become error text, so the screen sees them the same way as a
                // failed Result.
                _updateError.value = "更新异常: ${e.message}"
                Log.e("ProfileViewModel", "更新异常: ${e.message}", e)
            } finally {
                _isUploading.value = false
            }
        }
    }
    
    /**
     * Saves the four fields of the basic editor; the rest of the profile is left as it is.
     */
    fun updateBasicProfile(nickname: String, height: Int?, occupation: String, datingDeclaration: String) {
        // This goes through updateUserProfile, so it reports through updateError, updateSuccess
        // and isUploading.
        updateUserProfile(
            UpdateProfileRequest(nickname = nickname, height = height, occupation = occupation, dating_declaration = datingDeclaration)
        )
    }
    
    /**
     * Only the outcome flags are reset; isUploading and currentUser are left alone.
     */
    fun clearUpdateState() {
        _updateError.value = null
        _updateSuccess.value = false
    }
    
    fun uploadLifePhotos(images: List<String>) {
        // An empty list returns before any state changes, so no flag flips and no request is made.
        if (images.isEmpty()) return
        
        viewModelScope.launch {
            _isUploading.value = true
            _uploadError.value = null
            _uploadSuccess.value = false
            
            try {
                Log.d("ProfileViewModel", "开始上传 ${images.size} 张生活照...")
                
                // 1. 上传图片到服务器
                val uploadResult = authRepository.uploadLifePhotos(images)
                
                if (uploadResult.isSuccess) {
                    // A successful result holding null is treated as zero new URLs, and the
                    // existing list is still sent to updateLifePhotos.
                    val photoUrls = uploadResult.getOrNull() ?: emptyList()
                    Log.d("ProfileViewModel", "图片上传成功，获得URL: ${photoUrls.size} 个")
                    
                    // 2. 更新用户生活照列表
                    val currentPhotos = _currentUser.value?.lifePhotos ?: emptyList()
                    // For example, 4 stored photos plus 3 new URLs give 7, and take(6) keeps the 4
                    // old ones and the first 2 new ones, so the third uploaded image never reaches
                    // the profile.
                    val updatedPhotos = (currentPhotos + photoUrls).take(6) // 确保不超过6张
                    
                    Log.d("ProfileViewModel", "更新后的生活照列表: ${updatedPhotos.size} 张")
                    
                    val updateResult = authRepository.updateLifePhotos(updatedPhotos)
                    
                    // A successful upload is not enough on its own: uploadSuccess is set only when
                    // this second call also succeeds.
                    if (updateResult.isSuccess) {
                        _currentUser.value = updateResult.getOrNull()
                        _uploadSuccess.value = true
                        Log.d("ProfileViewModel", "生活照更新成功")
                    } else {
                        val error = updateResult.exceptionOrNull()?.message ?: "更新生活照失败"
                        _uploadError.value = error
                        Log.e("ProfileViewModel", "更新生活照失败: $error")
                    }
                } else {
                    val error = uploadResult.exceptionOrNull()?.message ?: "图片上传失败"
                    _uploadError.value = error
                    Log.e("ProfileViewModel", "图片上传失败: $error")
                }
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "上传生活照异常", e)
                _uploadError.value = "上传失败: ${e.message}"
            } finally {
                _isUploading.value = false
            }
        }
    }
    
    fun deleteLifePhoto(photoUrl: String) {
        viewModelScope.launch {
            // With no loaded user or no photo list, the coroutine ends silently without a request.
            val currentPhotos = _currentUser.value?.lifePhotos ?: return@launch
            // filter removes every entry equal to photoUrl; if none match, the unchanged list is
            // still sent.
            val updatedPhotos = currentPhotos.filter { it != photoUrl }
            
            try {
                Log.d("ProfileViewModel", "删除生活照: $photoUrl")
                val result = authRepository.updateLifePhotos(updatedPhotos)
                
                // Unlike uploads, a failure here is only logged and no loading flag is set, so the
                // screen gets no feedback beyond an unchanged currentUser.
                result.fold(
                    onSuccess = { user ->
                        _currentUser.value = user
                        Log.d("ProfileViewModel", "生活照删除成功")
                    },
                    onFailure = { error ->
                        Log.e("ProfileViewModel", "删除生活照失败: ${error.message ?: "删除失败"}")
                    }
                )
            } catch (e: Exception) {
                Log.e("ProfileViewModel", "删除生活照异常", e)
            }
        }
    }
    
    /**
     * Resets only the upload outcome pair; uploadLifePhotos manages isUploading itself.
     */
    fun clearUploadState() {
        _uploadError.value = null
        _uploadSuccess.value = false
    }
}
