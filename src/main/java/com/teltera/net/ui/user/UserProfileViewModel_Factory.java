/*
 * Builds UserProfileViewModel objects for Dagger from a UserRepository provider. The static create
 * only stores the provider, and each get() resolves the repository and passes it to newInstance.
 */
package com.teltera.net.ui.user;

import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserProfileViewModel_Factory implements Factory<UserProfileViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public UserProfileViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public UserProfileViewModel get() {
    // Each call yields a new view model, while repository sharing follows the provider's own
    // scoping.
    return newInstance(userRepositoryProvider.get());
  }

  public static UserProfileViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new UserProfileViewModel_Factory(userRepositoryProvider);
  }

  public static UserProfileViewModel newInstance(UserRepository userRepository) {
    return new UserProfileViewModel(userRepository);
  }
}
