/*
 * Registers PopupViewModel with Hilt's view-model lookup: BindsModule places it in the
 * HiltViewModelMap map of ViewModel under its fully qualified class name, and KeyModule
 * contributes that same name to the key set.
 */
package com.teltera.net.ui.popup;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PopupViewModel_HiltModules {
  private PopupViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.popup.PopupViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(PopupViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to match the StringKey on binds exactly, since both identify the same view model.
      return "com.teltera.net.ui.popup.PopupViewModel";
    }
  }
}
