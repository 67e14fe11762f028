/*
 * Wraps PrivacyAgreementViewModel_HiltModules.KeyModule.provide() as a Dagger Factory of String.
 * get() and the static provide both return the null-checked key, and create() reuses one instance
 * held in InstanceHolder.
 */
package com.teltera.net.ui.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PrivacyAgreementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PrivacyAgreementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PrivacyAgreementViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder is loaded on first use, which makes the singleton lazy and safe under concurrent
   * first calls.
   */
  private static final class InstanceHolder {
    private static final PrivacyAgreementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PrivacyAgreementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
