/*
 * Wraps GroupMatchViewModel_HiltModules.KeyModule.provide() as a Dagger Factory<String>. get() and
 * the static provide() both return that key after a null check. The factory has no state, so
 * create() always returns the same shared instance.
 */
package com.teltera.net.ui.match;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class GroupMatchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static GroupMatchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method returns null, so a null key fails here
    // instead of entering the key set.
    return Preconditions.checkNotNullFromProvides(GroupMatchViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder idiom: INSTANCE is created on the first create() call, with thread safety coming from
   * JVM class initialization.
   */
  private static final class InstanceHolder {
    private static final GroupMatchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new GroupMatchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
