/*
 * Wraps KeyModule.provide as a Factory of String; create returns a shared instance from a holder
 * class, and get delegates to provide, which rejects a null key.
 */
package com.teltera.net.ui.popup;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PopupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PopupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PopupViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Initialised when create first touches it, giving one instance per class loader.
   */
  private static final class InstanceHolder {
    private static final PopupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PopupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
