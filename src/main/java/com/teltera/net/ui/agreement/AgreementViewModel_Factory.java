/*
 * Builds AgreementViewModel objects. get() pulls a UserService and a DataStoreManager from the two
 * stored providers and passes them, in that order, through newInstance to the view model
 * constructor. Because newInstance uses new, every get() call returns a distinct view model.
 */
package com.teltera.net.ui.agreement;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.remote.UserService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AgreementViewModel_Factory implements Factory<AgreementViewModel> {
  private final Provider<UserService> userServiceProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  public AgreementViewModel_Factory(Provider<UserService> userServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    this.userServiceProvider = userServiceProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
  }

  @Override
  public AgreementViewModel get() {
    return newInstance(userServiceProvider.get(), dataStoreManagerProvider.get());
  }

  public static AgreementViewModel_Factory create(Provider<UserService> userServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    return new AgreementViewModel_Factory(userServiceProvider, dataStoreManagerProvider);
  }

  // Skips the providers, so a caller that already holds both dependencies can build a view model
  // directly. The argument order must match the AgreementViewModel constructor.
  public static AgreementViewModel newInstance(UserService userService,
      DataStoreManager dataStoreManager) {
    return new AgreementViewModel(userService, dataStoreManager);
  }
}
