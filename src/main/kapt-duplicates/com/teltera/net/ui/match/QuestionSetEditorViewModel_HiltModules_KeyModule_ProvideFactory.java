/*
 * Exposes KeyModule.provide as a Factory of String: create hands out one shared instance held in a
 * nested class, and both get and the static provide return the key-module string after a non-null
 * check.
 */
package com.teltera.net.ui.match;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class QuestionSetEditorViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static QuestionSetEditorViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(QuestionSetEditorViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Loaded on the first create call, so the single instance is built once per class loader.
   */
  private static final class InstanceHolder {
    private static final QuestionSetEditorViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new QuestionSetEditorViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
