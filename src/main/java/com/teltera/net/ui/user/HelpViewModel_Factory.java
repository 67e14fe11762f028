/*
 * Creates HelpViewModel instances from one UserService provider; create stores it, get resolves it
 * on each call, and newInstance passes the service to the constructor.
 */
package com.teltera.net.ui.user;

import com.teltera.net.data.remote.UserService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HelpViewModel_Factory implements Factory<HelpViewModel> {
  private final Provider<UserService> userServiceProvider;

  public HelpViewModel_Factory(Provider<UserService> userServiceProvider) {
    this.userServiceProvider = userServiceProvider;
  }

  /**
   * A new view model is built on every call.
   */
  @Override
  public HelpViewModel get() {
    return newInstance(userServiceProvider.get());
  }

  public static HelpViewModel_Factory create(Provider<UserService> userServiceProvider) {
    return new HelpViewModel_Factory(userServiceProvider);
  }

  public static HelpViewModel newInstance(UserService userService) {
    return new HelpViewModel(userService);
  }
}
