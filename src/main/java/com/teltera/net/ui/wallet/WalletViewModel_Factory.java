/*
 * Builds WalletViewModel objects for Dagger from a UserRepository provider. The static create only
 * stores the provider, and each get() resolves the repository and hands it to newInstance.
 */
package com.teltera.net.ui.wallet;

import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class WalletViewModel_Factory implements Factory<WalletViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  public WalletViewModel_Factory(Provider<UserRepository> userRepositoryProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public WalletViewModel get() {
    // No instance is cached, so every get() call constructs a new WalletViewModel.
    return newInstance(userRepositoryProvider.get());
  }

  public static WalletViewModel_Factory create(Provider<UserRepository> userRepositoryProvider) {
    return new WalletViewModel_Factory(userRepositoryProvider);
  }

  public static WalletViewModel newInstance(UserRepository userRepository) {
    return new WalletViewModel(userRepository);
  }
}
