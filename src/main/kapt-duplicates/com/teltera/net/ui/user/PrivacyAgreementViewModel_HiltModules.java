/*
 * Registers PrivacyAgreementViewModel with Hilt's view-model multibindings. BindsModule places it
 * into a ViewModel map keyed by its class name, and KeyModule adds the matching string to a key
 * set. Neither module holder can be instantiated because their constructors are private.
 */
package com.teltera.net.ui.user;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PrivacyAgreementViewModel_HiltModules {
  private PrivacyAgreementViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    /**
     * The key string here and the value returned by KeyModule.provide have to stay identical for
     * the map and the key set to line up.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.user.PrivacyAgreementViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(PrivacyAgreementViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.user.PrivacyAgreementViewModel";
    }
  }
}
