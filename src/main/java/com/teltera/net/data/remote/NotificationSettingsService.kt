/*
 * Declares the Retrofit calls that read and replace the user's notification settings. Updates send
 * a map of setting names to on/off flags, and both calls return the settings object wrapped in
 * ApiResponse.
 */
package com.teltera.net.data.remote

import com.teltera.net.data.model.ApiResponse
import com.teltera.net.data.model.NotificationSettings
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

interface NotificationSettingsService {
    @GET("/api/user/notification-settings")
    suspend fun getNotificationSettings(): ApiResponse<NotificationSettings>

    @PUT("/api/user/notification-settings")
    suspend fun updateNotificationSettings(
        @Body settings: Map<String, Boolean>
    ): ApiResponse<NotificationSettings>
}
