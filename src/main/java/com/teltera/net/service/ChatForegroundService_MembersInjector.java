/*
 * Fills the dependency fields of an existing ChatForegroundService. The constructor or create()
 * stores eight Provider objects. Each injectMembers call then asks every provider for a value and
 * passes it to a matching static setter, which writes one field of the service. The providers stay
 * in the injector, so one injector can fill many service instances.
 */
package com.teltera.net.service;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.repository.ChatRepository;
import com.teltera.net.util.HmsPushHelper;
import com.teltera.net.util.HonorPushHelper;
import com.teltera.net.util.NotificationHelper;
import com.teltera.net.util.OppoPushHelper;
import com.teltera.net.util.VivoPushHelper;
import com.teltera.net.util.XiaomiPushHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ChatForegroundService_MembersInjector implements MembersInjector<ChatForegroundService> {
  // Each of the eight Provider fields is final and set once in the constructor. Nothing is fetched
  // from them until injectMembers runs, so building the injector creates no repository or helper.
  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<NotificationHelper> notificationHelperProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  private final Provider<HmsPushHelper> hmsPushHelperProvider;

  private final Provider<VivoPushHelper> vivoPushHelperProvider;

  private final Provider<XiaomiPushHelper> xiaomiPushHelperProvider;

  private final Provider<OppoPushHelper> oppoPushHelperProvider;

  private final Provider<HonorPushHelper> honorPushHelperProvider;

  // Every parameter has a different Provider type, so the compiler rejects arguments passed in the
  // wrong order.
  public ChatForegroundService_MembersInjector(Provider<ChatRepository> chatRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<HmsPushHelper> hmsPushHelperProvider,
      Provider<VivoPushHelper> vivoPushHelperProvider,
      Provider<XiaomiPushHelper> xiaomiPushHelperProvider,
      Provider<OppoPushHelper> oppoPushHelperProvider,
      Provider<HonorPushHelper> honorPushHelperProvider) {
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.notificationHelperProvider = notificationHelperProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
    this.hmsPushHelperProvider = hmsPushHelperProvider;
    this.vivoPushHelperProvider = vivoPushHelperProvider;
    this.xiaomiPushHelperProvider = xiaomiPushHelperProvider;
    this.oppoPushHelperProvider = oppoPushHelperProvider;
    this.honorPushHelperProvider = honorPushHelperProvider;
  }

  // Only forwards to the constructor, but returns the MembersInjector interface type, so callers
  // need not depend on this class.
  public static MembersInjector<ChatForegroundService> create(
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<NotificationHelper> notificationHelperProvider,
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<HmsPushHelper> hmsPushHelperProvider,
      Provider<VivoPushHelper> vivoPushHelperProvider,
      Provider<XiaomiPushHelper> xiaomiPushHelperProvider,
      Provider<OppoPushHelper> oppoPushHelperProvider,
      Provider<HonorPushHelper> honorPushHelperProvider) {
    return new ChatForegroundService_MembersInjector(chatRepositoryProvider, notificationHelperProvider, dataStoreManagerProvider, hmsPushHelperProvider, vivoPushHelperProvider, xiaomiPushHelperProvider, oppoPushHelperProvider, honorPushHelperProvider);
  }

  // Calls get() once on each of the eight providers, in field order, and writes each result into
  // the instance. Whether a call yields a fresh object or a shared one is decided by the
  // provider's binding, not here. If a get() throws, fields already written keep their new values
  // and later ones are left untouched.
  @Override
  public void injectMembers(ChatForegroundService instance) {
    injectChatRepository(instance, chatRepositoryProvider.get());
    injectNotificationHelper(instance, notificationHelperProvider.get());
    injectDataStoreManager(instance, dataStoreManagerProvider.get());
    injectHmsPushHelper(instance, hmsPushHelperProvider.get());
    injectVivoPushHelper(instance, vivoPushHelperProvider.get());
    injectXiaomiPushHelper(instance, xiaomiPushHelperProvider.get());
    injectOppoPushHelper(instance, oppoPushHelperProvider.get());
    injectHonorPushHelper(instance, honorPushHelperProvider.get());
  }

  // Each static setter writes its argument with no null check, so passing null clears the field.
  // The write compiles only because the service's field is visible within this package.
  public static void injectChatRepository(ChatForegroundService instance,
      ChatRepository chatRepository) {
    instance.chatRepository = chatRepository;
  }

  public static void injectNotificationHelper(ChatForegroundService instance,
      NotificationHelper notificationHelper) {
    instance.notificationHelper = notificationHelper;
  }

  public static void injectDataStoreManager(ChatForegroundService instance,
      DataStoreManager dataStoreManager) {
    instance.dataStoreManager = dataStoreManager;
  }

  public static void injectHmsPushHelper(ChatForegroundService instance,
      HmsPushHelper hmsPushHelper) {
    instance.hmsPushHelper = hmsPushHelper;
  }

  public static void injectVivoPushHelper(ChatForegroundService instance,
      VivoPushHelper vivoPushHelper) {
    instance.vivoPushHelper = vivoPushHelper;
  }

  public static void injectXiaomiPushHelper(ChatForegroundService instance,
      XiaomiPushHelper xiaomiPushHelper) {
    instance.xiaomiPushHelper = xiaomiPushHelper;
  }

  public static void injectOppoPushHelper(ChatForegroundService instance,
      OppoPushHelper oppoPushHelper) {
    instance.oppoPushHelper = oppoPushHelper;
  }

  // injectMembers calls this last, so the honor helper is the final field set on the instance.
  public static void injectHonorPushHelper(ChatForegroundService instance,
      HonorPushHelper honorPushHelper) {
    instance.honorPushHelper = honorPushHelper;
  }
}
