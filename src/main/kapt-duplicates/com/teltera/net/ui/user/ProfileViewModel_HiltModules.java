/*
 * Registers ProfileViewModel with Hilt's view-model multibindings. BindsModule binds it into a
 * ViewModel map under its fully qualified class name, and KeyModule adds that same name to a
 * string key set.
 */
package com.teltera.net.ui.user;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ProfileViewModel_HiltModules {
  private ProfileViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * Renaming the class without updating this key and the string in provide() breaks the pairing
     * between map entry and key set.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.user.ProfileViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(ProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.user.ProfileViewModel";
    }
  }
}
