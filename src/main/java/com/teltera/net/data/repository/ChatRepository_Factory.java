/*
 * Supplies ChatRepository instances to a Dagger graph from six providers: chat service, auth
 * service, data-store manager, message DAO, OkHttp client and Android Context. The factory only
 * stores these providers. Each get call resolves all six and passes them in a fixed order to the
 * ChatRepository constructor through newInstance. The static newInstance can also build a
 * repository directly from ready-made values.
 */
package com.teltera.net.data.repository;

import android.content.Context;

import com.teltera.net.data.local.dao.ChatMessageDao;
import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.remote.AuthService;
import com.teltera.net.data.remote.ChatService;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ChatRepository_Factory implements Factory<ChatRepository> {
  // All six fields are final and set once in the constructor, so a factory always resolves against
  // the same providers.
  private final Provider<ChatService> chatServiceProvider;

  private final Provider<AuthService> authServiceProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  private final Provider<ChatMessageDao> chatMessageDaoProvider;

  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Context> contextProvider;

  public ChatRepository_Factory(Provider<ChatService> chatServiceProvider,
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
    // The six providers are queried left to right on every call. No instance is cached here, so
    // two get calls give two separate ChatRepository objects.
    return newInstance(chatServiceProvider.get(), authServiceProvider.get(), dataStoreManagerProvider.get(), chatMessageDaoProvider.get(), okHttpClientProvider.get(), contextProvider.get());
  }

  public static ChatRepository_Factory create(Provider<ChatService> chatServiceProvider,
      Provider<AuthService> authServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<ChatMessageDao> chatMessageDaoProvider, Provider<OkHttpClient> okHttpClientProvider,
      Provider<Context> contextProvider) {
    return new ChatRepository_Factory(chatServiceProvider, authServiceProvider, dataStoreManagerProvider, chatMessageDaoProvider, okHttpClientProvider, contextProvider);
  }

  public static ChatRepository newInstance(ChatService chatService, AuthService authService,
      DataStoreManager dataStoreManager, ChatMessageDao chatMessageDao, OkHttpClient okHttpClient,
      Context context) {
    // Argument order must stay the same as the ChatRepository constructor. Both the context and
    // the OkHttp client are passed through unchanged.
    return new ChatRepository(chatService, authService, dataStoreManager, chatMessageDao, okHttpClient, context);
  }
}
