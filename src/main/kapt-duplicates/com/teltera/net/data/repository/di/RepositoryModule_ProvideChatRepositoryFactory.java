/*
 * Supplies ChatRepository instances by delegating to provideChatRepository on the RepositoryModule
 * singleton. The factory holds six providers for chat service, auth service, data-store manager,
 * message DAO, OkHttp client and Context. Each get resolves all six, calls the module method, and
 * rejects a null result before returning it.
 */
package com.teltera.net.data.repository.di;

import android.content.Context;

import com.teltera.net.data.local.dao.ChatMessageDao;
import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.remote.AuthService;
import com.teltera.net.data.remote.ChatService;
import com.teltera.net.data.repository.ChatRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoryModule_ProvideChatRepositoryFactory implements Factory<ChatRepository> {
  // Each field is final and assigned once in the constructor. Values are resolved only when get
  // runs, not when the factory is created.
  private final Provider<ChatService> chatServiceProvider;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  private final Provider<ChatMessageDao> chatMessageDaoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Context> contextProvider;

  public RepositoryModule_ProvideChatRepositoryFactory(Provider<ChatService> chatServiceProvider,
      Provider<AuthService> authServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<ChatMessageDao> chatMessageDaoProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Context> contextProvider) {
    this.chatServiceProvider = chatServiceProvider;
    this.authServiceProvider = authServiceProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
    this.chatMessageDaoProvider = chatMessageDaoProvider;
    this.okHttpClientProvider = okHttpClientProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ChatRepository get() {
    // The providers are queried left to right in constructor order. If any provider throws, the
    // module method is never reached. Nothing is cached, so each call can yield a new repository.
    return provideChatRepository(chatServiceProvider.get(), authServiceProvider.get(), dataStoreManagerProvider.get(), chatMessageDaoProvider.get(), okHttpClientProvider.get(), contextProvider.get());
  }

  public static RepositoryModule_ProvideChatRepositoryFactory create(
      Provider<ChatService> chatServiceProvider, Provider<AuthService> authServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<ChatMessageDao> chatMessageDaoProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Context> contextProvider) {
    return new RepositoryModule_ProvideChatRepositoryFactory(chatServiceProvider, authServiceProvider, dataStoreManagerProvider, chatMessageDaoProvider, okHttpClientProvider, contextProvider);
  }

  public static ChatRepository provideChatRepository(ChatService chatService,
      AuthService authService, DataStoreManager dataStoreManager, ChatMessageDao chatMessageDao,
      OkHttpClient okHttpClient, Context context) {
    // The module's INSTANCE is used directly, so no module object is injected. A null return makes
    // checkNotNullFromProvides throw instead of passing null downstream.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideChatRepository(chatService, authService, dataStoreManager, chatMessageDao, okHttpClient, context));
  }
}
