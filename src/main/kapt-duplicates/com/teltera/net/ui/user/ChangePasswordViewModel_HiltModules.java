/*
 * Registers ChangePasswordViewModel with Hilt's view-model lookup through two modules: BindsModule
 * enters it in the HiltViewModelMap map of ViewModel keyed by its fully qualified class name, and
 * KeyModule contributes the same name to the key set.
 */
package com.teltera.net.ui.user;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ChangePasswordViewModel_HiltModules {
  private ChangePasswordViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.user.ChangePasswordViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(ChangePasswordViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Has to stay identical to the StringKey on binds; otherwise the set entry and the map key
      // would name different view models.
      return "com.teltera.net.ui.user.ChangePasswordViewModel";
    }
  }
}
