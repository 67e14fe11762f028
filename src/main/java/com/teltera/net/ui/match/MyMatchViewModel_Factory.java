/*
 * Builds MyMatchViewModel for Dagger from a single stored UserRepository provider; get() resolves
 * the provider and passes the result to newInstance.
 */
package com.teltera.net.ui.match;

import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyMatchViewModel_Factory implements Factory<MyMatchViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public MyMatchViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public MyMatchViewModel get() {
    // Each call resolves the provider again and returns a new MyMatchViewModel around the result.
    return newInstance(userRepositoryProvider.get());
  }

  public static MyMatchViewModel_Factory create(Provider<UserRepository> userRepositoryProvider) {
    return new MyMatchViewModel_Factory(userRepositoryProvider);
  }

  public static MyMatchViewModel newInstance(UserRepository userRepository) {
    return new MyMatchViewModel(userRepository);
  }
}
