/*
 * Wraps AgreementDetailViewModel_HiltModules.KeyModule.provide as a Factory of String: create
 * returns a shared instance from a holder class, and get and provide return that module's string
 * after checking it is not null.
 */
package com.teltera.net.ui.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AgreementDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AgreementDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AgreementDetailViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Built the first time create runs, once per class loader.
   */
  private static final class InstanceHolder {
    private static final AgreementDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgreementDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
