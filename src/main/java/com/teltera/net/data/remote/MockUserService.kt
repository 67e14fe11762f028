/*
 * Declares two Retrofit GET calls: the latest users (ten by default) and one user by path id.
 */
package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.User
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface MockUserService {

    /**
     * With no leading slash, Retrofit resolves these paths against the base URL's path.
     */
    @GET("api/users/latest")
    suspend fun getLatestMembers(@Query("limit") limit: Int = 10): ApiResponse<List<User>>

    @GET("api/users/{id}")
    suspend fun getUserDetail(@Path("id") userId: Long): ApiResponse<User>
}
