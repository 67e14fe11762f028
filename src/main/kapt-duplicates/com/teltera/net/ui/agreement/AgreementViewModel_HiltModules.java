/*
 * Registers AgreementViewModel with Dagger's ViewModel multibindings. KeyModule adds its class
 * name to a set of keys, and BindsModule puts the view model into a map under that same name.
 */
package com.teltera.net.ui.agreement;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AgreementViewModel_HiltModules {
  private AgreementViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.agreement.AgreementViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must match the string returned by KeyModule.provide() character for character, or
     * the key set and the map disagree.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.agreement.AgreementViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(AgreementViewModel vm);
  }
}
