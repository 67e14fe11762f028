/*
 * Builds PrivacyAgreementViewModel objects for Dagger from a single UserService provider. The
 * static create only wraps the provider, and each get() resolves it once and passes the result
 * through newInstance.
 */
package com.teltera.net.ui.user;

import com.teltera.net.data.remote.UserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PrivacyAgreementViewModel_Factory implements Factory<PrivacyAgreementViewModel> {
  private final Provider<UserService> userServiceProvider;

  public PrivacyAgreementViewModel_Factory(Provider<UserService> userServiceProvider) {
    this.userServiceProvider = userServiceProvider;
  }

  @Override
  public PrivacyAgreementViewModel get() {
    // A fresh view model is built on every call; only the provider decides whether the UserService
    // is reused.
    return newInstance(userServiceProvider.get());
  }

  public static PrivacyAgreementViewModel_Factory create(Provider<UserService> userServiceProvider) {
    return new PrivacyAgreementViewModel_Factory(userServiceProvider);
  }

  public static PrivacyAgreementViewModel newInstance(UserService userService) {
    return new PrivacyAgreementViewModel(userService);
  }
}
