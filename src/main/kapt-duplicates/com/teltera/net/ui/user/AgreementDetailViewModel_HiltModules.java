/*
 * Registers AgreementDetailViewModel with Dagger in two parts: BindsModule puts it into a
 * string-keyed map of ViewModel instances, and KeyModule adds the same name to a set of strings.
 * Both contributions carry the HiltViewModelMap qualifiers, so they are read from those qualified
 * collections.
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

public final class AgreementDetailViewModel_HiltModules {
  /**
   * The private constructor keeps this holder from being instantiated, since it only groups the
   * two modules.
   */
  private AgreementDetailViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Registers under the fully qualified class name. Renaming or moving the class requires
     * updating this key and KeyModule's string together.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.user.AgreementDetailViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(AgreementDetailViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.user.AgreementDetailViewModel";
    }
  }
}
