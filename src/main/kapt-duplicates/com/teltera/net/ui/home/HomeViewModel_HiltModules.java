/*
 * Registers HomeViewModel with Hilt's view-model lookup. BindsModule maps the fully qualified
 * class name to a ViewModel binding of HomeViewModel, and KeyModule contributes the same name to
 * the key set. The two strings must stay equal.
 */
package com.teltera.net.ui.home;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class HomeViewModel_HiltModules {
  private HomeViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds HomeViewModel as a ViewModel in the Hilt view-model map, keyed by its class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.home.HomeViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(HomeViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Contributes the same class-name string to the Hilt view-model key set.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.home.HomeViewModel";
    }
  }
}
