/*
 * Supplies PopupViewModel objects to the dependency graph by pairing a UserRepository provider
 * with a DataStoreManager provider. The component builds the factory once through create and calls
 * get whenever it needs a view model; get resolves both providers on that call and passes the
 * results to newInstance, so each call constructs a separate PopupViewModel.
 */
package com.teltera.net.ui.popup;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PopupViewModel_Factory implements Factory<PopupViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  public PopupViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
  }

  @Override
  public PopupViewModel get() {
    return newInstance(userRepositoryProvider.get(), dataStoreManagerProvider.get());
  }

  public static PopupViewModel_Factory create(Provider<UserRepository> userRepositoryProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    return new PopupViewModel_Factory(userRepositoryProvider, dataStoreManagerProvider);
  }

  /**
   * Static path for callers that already hold both dependencies and need no provider lookups.
   */
  public static PopupViewModel newInstance(UserRepository userRepository,
      DataStoreManager dataStoreManager) {
    return new PopupViewModel(userRepository, dataStoreManager);
  }
}
