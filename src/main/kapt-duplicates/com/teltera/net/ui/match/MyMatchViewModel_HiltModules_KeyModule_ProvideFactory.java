/*
 * Adapts MyMatchViewModel_HiltModules.KeyModule.provide() to a Dagger Factory<String>. get()
 * delegates to the static provide(), which null-checks the result. create() always hands out a
 * single shared instance.
 */
package com.teltera.net.ui.match;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MyMatchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MyMatchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // A null from the module method throws here instead of being returned as a key.
    return Preconditions.checkNotNullFromProvides(MyMatchViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder class so INSTANCE is created only when create() first runs.
   */
  private static final class InstanceHolder {
    private static final MyMatchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyMatchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
