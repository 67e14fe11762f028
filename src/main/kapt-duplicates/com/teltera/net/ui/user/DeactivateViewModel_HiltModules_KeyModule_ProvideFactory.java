/*
 * Wraps the key-module string as a Factory of String: create returns a shared instance from a
 * holder class, and get delegates to provide, which fails with an exception if the module returns
 * null.
 */
package com.teltera.net.ui.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DeactivateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static DeactivateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(DeactivateViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Created when create first runs, once per class loader.
   */
  private static final class InstanceHolder {
    private static final DeactivateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeactivateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
