/*
 * Adapts MarriageMatchViewModel_HiltModules.KeyModule.provide() to Dagger's Factory<String>. Both
 * get() and the static provide() return the key after a null check. create() always returns one
 * shared instance because the factory holds no state.
 */
package com.teltera.net.ui.match;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MarriageMatchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MarriageMatchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Throws if the module method returns null, so a null key cannot reach the key set.
    return Preconditions.checkNotNullFromProvides(MarriageMatchViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * INSTANCE is built lazily, when create() first loads this nested class.
   */
  private static final class InstanceHolder {
    private static final MarriageMatchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MarriageMatchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
