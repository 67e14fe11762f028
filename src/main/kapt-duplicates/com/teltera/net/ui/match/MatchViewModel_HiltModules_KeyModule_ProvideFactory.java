/*
 * Adapts MatchViewModel_HiltModules.KeyModule.provide() to a Dagger Factory<String>. get()
 * delegates to the static provide(), which null-checks the result. create() always returns one
 * shared stateless instance.
 */
package com.teltera.net.ui.match;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MatchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MatchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // The null check turns a null return from the module method into an immediate exception.
    return Preconditions.checkNotNullFromProvides(MatchViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Lazy singleton holder, initialized on the first create() call.
   */
  private static final class InstanceHolder {
    private static final MatchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MatchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
