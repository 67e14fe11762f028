/*
 * Creates AllMembersViewModel instances from one UserRepository provider, with create storing the
 * provider, get resolving it and newInstance passing the repository straight to the constructor.
 */
package com.teltera.net.ui.user;

import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AllMembersViewModel_Factory implements Factory<AllMembersViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public AllMembersViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  /**
   * Nothing is cached here, so each get call looks up the repository again and builds a fresh view
   * model.
   */
  @Override
  public AllMembersViewModel get() {
    return newInstance(userRepositoryProvider.get());
  }

  public static AllMembersViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider) {
    return new AllMembersViewModel_Factory(userRepositoryProvider);
  }

  public static AllMembersViewModel newInstance(UserRepository userRepository) {
    return new AllMembersViewModel(userRepository);
  }
}
