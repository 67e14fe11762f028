/*
 * Wraps the key-module string as a Factory of String; create returns one shared instance from a
 * holder class, and get goes through provide, which throws if the module returns null.
 */
package com.teltera.net.ui.user;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AllMembersViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AllMembersViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AllMembersViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Created on the first create call, once per class loader.
   */
  private static final class InstanceHolder {
    private static final AllMembersViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AllMembersViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
