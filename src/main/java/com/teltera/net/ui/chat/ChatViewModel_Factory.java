/*
 * Builds ChatViewModel objects for Dagger. The constructor only stores seven Provider handles.
 * Each get() call asks every provider for its value once and passes the results to newInstance,
 * which calls the ChatViewModel constructor with them in a fixed order. The static create offers
 * the same construction as the public constructor, and newInstance lets code that already holds
 * the dependencies bypass the providers.
 */
package com.teltera.net.ui.chat;

import android.content.Context;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.remote.UserService;
import com.teltera.net.data.repository.ChatRepository;
import com.teltera.net.data.repository.UserRepository;
import com.teltera.net.util.BadgeHelper;
import com.teltera.net.util.NotificationHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChatViewModel_Factory implements Factory<ChatViewModel> {
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  private final Provider<UserService> userServiceProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<BadgeHelper> badgeHelperProvider;

  private final Provider<Context> appContextProvider;

  /**
   * Providers are stored without being called, so no dependency is resolved until get() runs; each
   * get() resolves them again.
   */
  public ChatViewModel_Factory(Provider<ChatRepository> chatRepositoryProvider,
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<UserService> userServiceProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<BadgeHelper> badgeHelperProvider, Provider<Context> appContextProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
    this.userServiceProvider = userServiceProvider;
    this.userRepositoryProvider = userRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.badgeHelperProvider = badgeHelperProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public ChatViewModel get() {
    // Providers are read in the same order as the ChatViewModel constructor parameters. Whether
    // each call yields a new or a shared object depends on how that provider is bound, not on this
    // factory.
    return newInstance(chatRepositoryProvider.get(), dataStoreManagerProvider.get(), userServiceProvider.get(), userRepositoryProvider.get(), notificationHelperProvider.get(), badgeHelperProvider.get(), appContextProvider.get());
  }

  /**
   * Static alternative to the public constructor, taking the providers in the same order.
   */
  public static ChatViewModel_Factory create(Provider<ChatRepository> chatRepositoryProvider,
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<UserService> userServiceProvider, Provider<UserRepository> userRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<BadgeHelper> badgeHelperProvider, Provider<Context> appContextProvider) {
    return new ChatViewModel_Factory(chatRepositoryProvider, dataStoreManagerProvider, userServiceProvider, userRepositoryProvider, notificationHelperProvider, badgeHelperProvider, appContextProvider);
  }

  /**
   * Single place where the ChatViewModel constructor is called, used both by get() and by callers
   * that already hold every dependency.
   */
  public static ChatViewModel newInstance(ChatRepository chatRepository,
      DataStoreManager dataStoreManager, UserService userService, UserRepository userRepository,
      NotificationHelper notificationHelper, BadgeHelper badgeHelper, Context appContext) {
    return new ChatViewModel(chatRepository, dataStoreManager, userService, userRepository, notificationHelper, badgeHelper, appContext);
  }
}
