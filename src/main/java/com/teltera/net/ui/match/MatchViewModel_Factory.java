/*
 * Builds MatchViewModel for Dagger from a single stored UserRepository provider; get() resolves
 * that provider and passes the result to newInstance.
 */
package com.teltera.net.ui.match;

import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MatchViewModel_Factory implements Factory<MatchViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public MatchViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public MatchViewModel get() {
    // The provider is resolved on every call, and each call returns a new MatchViewModel.
    return newInstance(userRepositoryProvider.get());
  }

  public static MatchViewModel_Factory create(Provider<UserRepository> userRepositoryProvider) {
    return new MatchViewModel_Factory(userRepositoryProvider);
  }

  public static MatchViewModel newInstance(UserRepository userRepository) {
    return new MatchViewModel(userRepository);
  }
}
