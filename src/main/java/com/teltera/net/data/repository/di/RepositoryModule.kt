/*
 * Hilt module installed in the singleton component that builds one shared instance each of the
 * chat-message DAO and the three repositories. Hilt fills each provider's parameters from other
 * bindings in the same graph, so the order of the functions here does not matter. The DAO made by
 * the first provider is the one that reaches the chat repository. The services, the DataStore
 * manager, the OkHttp client and the application context are passed straight into the repository
 * constructors.
 */
package com.teltera.net.data.repository.di

import android.content.Context

import com.teltera.net.data.local.dao.ChatMessageDao
import com.teltera.net.data.local.database.AppDatabase
import com.teltera.net.data.pref.DataStoreManager
import com.teltera.net.data.remote.AuthService
import com.teltera.net.data.remote.ChatService
import com.teltera.net.data.remote.PostService
import com.teltera.net.data.repository.AuthRepository
import com.teltera.net.data.repository.ChatRepository
import com.teltera.net.data.repository.PostRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object RepositoryModule {

    // ========== Room DAO ==========

    @Provides
    @Singleton
    fun provideChatMessageDao(database: AppDatabase): ChatMessageDao {
        // Because this is @Singleton, every class that injects ChatMessageDao gets this same
        // object, taken from the single AppDatabase.
        return database.chatMessageDao()
    }

    // ========== Repository ==========

    @Provides
    @Singleton
    fun provideAuthRepository(
        authService: AuthService,
        postService: PostService,
        dataStoreManager: DataStoreManager
    ): AuthRepository {
        // The auth repository also takes PostService, so it depends on both remote services and
        // not only on AuthService.
        return AuthRepository(authService, postService, dataStoreManager)
    }

    @Provides
    @Singleton
    fun providePostRepository(
        postService: PostService,
        dataStoreManager: DataStoreManager
    ): PostRepository {
        // One PostRepository is shared app-wide, and it uses the same DataStoreManager instance as
        // the other repositories.
        return PostRepository(postService, dataStoreManager)
    }

    @Provides
    @Singleton
    fun provideChatRepository(
        chatService: ChatService,
        authService: AuthService,
        dataStoreManager: DataStoreManager,
        chatMessageDao: ChatMessageDao,
        okHttpClient: OkHttpClient,
        @ApplicationContext context: Context
    ): ChatRepository {
        // Named arguments keep the six dependencies matched to the right constructor parameters
        // even if that parameter order changes. The context is the application context, so the
        // singleton repository holds no activity.
        return ChatRepository(
            chatService = chatService,
            authService = authService,
            dataStoreManager = dataStoreManager,
            chatMessageDao = chatMessageDao,
            okHttpClient = okHttpClient,
            context = context
        )
    }
}
