/*
 * Builds the app's HTTP stack for Hilt: one OkHttpClient with a retry interceptor wrapped around a
 * token interceptor, one Retrofit on that client and ApiConfig's base URL, and one instance of
 * each service interface from that Retrofit. The token is read from DataStoreManager on every
 * attempt and is not cached here.
 */
package com.teltera.net.data.repository.di

import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.ApiConfig
import com.teltera.net.data.remote.AppService
import com.teltera.net.data.remote.AuthService
import com.teltera.net.data.remote.ChatService
import com.teltera.net.data.remote.FeedbackService
import com.teltera.net.data.remote.MyQuestionSetService
import com.teltera.net.data.remote.NotificationSettingsService
import com.teltera.net.data.remote.PostService
import com.teltera.net.data.remote.PushService
import com.teltera.net.data.remote.UserService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.inject.Singleton

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** 网络异常时的重试次数（带 X-Skip-Retry 请求头的请求不重试，如 WebSocket 握手） */
    private const val MAX_RETRIES = 2

    // ========== OkHttp ==========

    @Provides
    @Singleton
    fun provideOkHttpClient(dataStoreManager: DataStoreManager): OkHttpClient {
        // 当前用户的 token 放进 Authorization 请求头
        val authInterceptor = Interceptor { chain ->
            val request = chain.request()
            // Blocks the OkHttp thread until DataStore yields the current token; because this runs
            // inside the retry loop, each attempt reads it again.
            val token = runBlocking { dataStoreManager.token.first() }
            // A caller-set Authorization header is kept as it is, and when no token is stored
            // (null or empty) the request goes out unchanged.
            if (token.isNullOrEmpty() || request.header("Authorization") != null) {
                chain.proceed(request)
            } else {
                chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
            }
        }
        // 网络异常自动重试；X-Skip-Retry 只作标记，不发给服务器
        val retryInterceptor = Interceptor { chain ->
            val request = chain.request()
            // Marked requests get only one attempt, and the marker is removed before the token
            // step and the server see it.
            if (request.header("X-Skip-Retry") != null) {
                chain.proceed(request.newBuilder().removeHeader("X-Skip-Retry").build())
            } else {
                // The loop ends on any response, so HTTP error codes such as 500 are returned as
                // they are; only a thrown IOException leads to a retry.
                var attempt = 0
                var response: Response? = null
                while (response == null) {
                    try {
                        response = chain.proceed(request)
                    } catch (e: IOException) {
                        // Postfix ++ compares the old count: failures one and two see 0 and 1 and
                        // retry, and the third sees 2 and rethrows, so there are at most three
                        // tries; a cancelled call rethrows at once.
                        if (attempt++ >= MAX_RETRIES || chain.call().isCanceled()) throw e
                    }
                }
                response
            }
        }
        // Retry is added first, so it wraps the token interceptor and each retry runs the token
        // step again.
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(retryInterceptor)
            .addInterceptor(authInterceptor)
            .build()
    }

    // ========== Retrofit ==========

    @Provides
    @Singleton
    fun provideRetrofit(okHttpClient: OkHttpClient): Retrofit {
        // 默认 Gson：不序列化 null，资料修改（PUT /api/user/profile）只发送有值的字段
        return Retrofit.Builder()
            .baseUrl(ApiConfig.baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    // ========== Service ==========

    @Provides
    @Singleton
    fun provideAuthService(retrofit: Retrofit): AuthService = retrofit.create(AuthService::class.java)

    /**
     * All services share one Retrofit, whose base URL was read once when it was built, so changing
     * the teltera.base_url property later does not redirect them.
     */
    @Provides
    @Singleton
    fun provideUserService(retrofit: Retrofit): UserService = retrofit.create(UserService::class.java)

    @Provides
    @Singleton
    fun providePostService(retrofit: Retrofit): PostService = retrofit.create(PostService::class.java)

    @Provides
    @Singleton
    fun provideChatService(retrofit: Retrofit): ChatService = retrofit.create(ChatService::class.java)

    @Provides
    @Singleton
    fun provideAppService(retrofit: Retrofit): AppService = retrofit.create(AppService::class.java)

    @Provides
    @Singleton
    fun provideFeedbackService(retrofit: Retrofit): FeedbackService = retrofit.create(FeedbackService::class.java)

    @Provides
    @Singleton
    fun providePushService(retrofit: Retrofit): PushService = retrofit.create(PushService::class.java)

    @Provides
    @Singleton
    fun provideNotificationSettingsService(retrofit: Retrofit): NotificationSettingsService =
        retrofit.create(NotificationSettingsService::class.java)

    @Provides
    @Singleton
    fun provideMyQuestionSetService(retrofit: Retrofit): MyQuestionSetService =
        retrofit.create(MyQuestionSetService::class.java)
}
