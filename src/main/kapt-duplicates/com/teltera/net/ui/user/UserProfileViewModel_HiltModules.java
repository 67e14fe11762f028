/*
 * Registers UserProfileViewModel with Hilt's view-model multibindings. BindsModule puts it into a
 * ViewModel map keyed by its class name, and KeyModule contributes the identical string to a key
 * set. Both holders have private constructors and only carry annotations.
 */
package com.teltera.net.ui.user;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class UserProfileViewModel_HiltModules {
  private UserProfileViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * This key has to equal the string from KeyModule.provide character for character.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.user.UserProfileViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(UserProfileViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.user.UserProfileViewModel";
    }
  }
}
