/*
 * Reports and deletes a push token on the server. Both calls send a JSON request body and return
 * an ApiResponse with an untyped payload.
 */
package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.PushTokenDeleteRequest
import com.teltera.net.data.model.PushTokenRequest
import retrofit2.http.Body
import retrofit2.http.HTTP
import retrofit2.http.POST

interface PushService {
    @POST("/api/user/push-token")
    suspend fun reportPushToken(@Body request: PushTokenRequest): ApiResponse<Any>

    // Retrofit's @DELETE rejects a @Body, so the body-carrying DELETE is declared explicitly
    @HTTP(method = "DELETE", path = "/api/user/push-token", hasBody = true)
    suspend fun deletePushToken(@Body request: PushTokenDeleteRequest): ApiResponse<Any>
}
