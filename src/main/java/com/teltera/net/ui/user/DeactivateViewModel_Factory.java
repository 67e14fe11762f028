/*
 * Creates DeactivateViewModel instances from one AuthRepository provider: the provider is stored
 * by create, resolved by every get call, and the resulting repository goes through newInstance
 * into the constructor.
 */
package com.teltera.net.ui.user;

import com.teltera.net.data.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeactivateViewModel_Factory implements Factory<DeactivateViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public DeactivateViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  /**
   * No instance is retained, so two get calls give two separate view models.
   */
  @Override
  public DeactivateViewModel get() {
    return newInstance(authRepositoryProvider.get());
  }

  public static DeactivateViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new DeactivateViewModel_Factory(authRepositoryProvider);
  }

  public static DeactivateViewModel newInstance(AuthRepository authRepository) {
    return new DeactivateViewModel(authRepository);
  }
}
