/*
 * Creates AgreementDetailViewModel instances from a single UserService provider: create stores the
 * provider, get resolves it and forwards the service to newInstance, and newInstance calls the
 * constructor directly.
 */
package com.teltera.net.ui.user;

import com.teltera.net.data.remote.UserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AgreementDetailViewModel_Factory implements Factory<AgreementDetailViewModel> {
  private final Provider<UserService> userServiceProvider;

  public AgreementDetailViewModel_Factory(Provider<UserService> userServiceProvider) {
    this.userServiceProvider = userServiceProvider;
  }

  /**
   * Resolves the provider on each call, so every call returns a new view model.
   */
  @Override
  public AgreementDetailViewModel get() {
    return newInstance(userServiceProvider.get());
  }

  public static AgreementDetailViewModel_Factory create(
      Provider<UserService> userServiceProvider) {
    return new AgreementDetailViewModel_Factory(userServiceProvider);
  }

  public static AgreementDetailViewModel newInstance(UserService userService) {
    return new AgreementDetailViewModel(userService);
  }
}
