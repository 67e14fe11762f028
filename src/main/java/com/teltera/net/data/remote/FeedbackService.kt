package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.FeedbackRequest
import com.teltera.net.data.model.FeedbackResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 反馈相关API服务
 */
interface FeedbackService {
    
    /** 提交反馈 */
    @POST("/api/feedback")
    suspend fun submitFeedback(
        @Body request: FeedbackRequest
    ): ApiResponse<FeedbackResponse>
}
