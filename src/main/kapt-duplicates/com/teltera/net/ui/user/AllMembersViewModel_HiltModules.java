/*
 * Registers AllMembersViewModel with Hilt's view-model lookup: BindsModule adds it to the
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

public final class AllMembersViewModel_HiltModules {
  private AllMembersViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.user.AllMembersViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(AllMembersViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must equal the StringKey on binds so the key set and the map agree on this view model.
      return "com.teltera.net.ui.user.AllMembersViewModel";
    }
  }
}
