/*
 * Registers DeactivateViewModel with Hilt's view-model lookup: BindsModule places it in the
 * HiltViewModelMap map of ViewModel under its fully qualified class name, and KeyModule adds that
 * same name to the key set.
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

public final class DeactivateViewModel_HiltModules {
  private DeactivateViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.user.DeactivateViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(DeactivateViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Keep equal to the StringKey on binds so both entries point at this view model.
      return "com.teltera.net.ui.user.DeactivateViewModel";
    }
  }
}
