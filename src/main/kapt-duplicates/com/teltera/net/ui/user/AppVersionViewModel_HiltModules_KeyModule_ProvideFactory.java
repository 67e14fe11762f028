/*
 * Wraps AppVersionViewModel_HiltModules.KeyModule.provide as a Factory of String; create returns a
 * shared holder instance, and get and provide return the module's string after a non-null check.
 */
package com.teltera.net.ui.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AppVersionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AppVersionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AppVersionViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Initialised lazily on the first create call, once per class loader.
   */
  private static final class InstanceHolder {
    private static final AppVersionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppVersionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
