/*
 * Retrofit endpoints under api/user/my-question-sets: list every set, save one, delete by id.
 */
package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.MyQuestionSet
import com.teltera.net.data.model.QuestionSetSaveRequest
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * 我的问题套API服务
 */
interface MyQuestionSetService {

    @GET("api/user/my-question-sets")
    suspend fun getAll(): ApiResponse<List<MyQuestionSet>>

    /**
     * Sends the request as the JSON body and returns the saved set.
     */
    @POST("api/user/my-question-sets")
    suspend fun upsert(@Body request: QuestionSetSaveRequest): ApiResponse<MyQuestionSet>

    /**
     * The String id fills the set_id path segment; the reply is an untyped map.
     */
    @DELETE("api/user/my-question-sets/{set_id}")
    suspend fun delete(@Path("set_id") setId: String): ApiResponse<Map<String, Any>>
}
