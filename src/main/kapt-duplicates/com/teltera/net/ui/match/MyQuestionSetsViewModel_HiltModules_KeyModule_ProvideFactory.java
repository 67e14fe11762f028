/*
 * Wraps MyQuestionSetsViewModel_HiltModules.KeyModule.provide() as a Dagger Factory<String>. get()
 * and the static provide() return the fully qualified class-name key after a null check. create()
 * always returns one lazily created shared instance.
 */
package com.teltera.net.ui.match;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MyQuestionSetsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MyQuestionSetsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if the module method ever returns null.
    return Preconditions.checkNotNullFromProvides(MyQuestionSetsViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Initialized on first access from create(); the JVM's class-initialization locking makes this
   * thread safe.
   */
  private static final class InstanceHolder {
    private static final MyQuestionSetsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyQuestionSetsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
