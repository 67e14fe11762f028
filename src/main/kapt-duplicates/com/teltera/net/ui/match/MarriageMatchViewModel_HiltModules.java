/*
 * Registers MarriageMatchViewModel with Hilt's view-model lookup. BindsModule binds it into the
 * ViewModel map under its fully qualified class name, and KeyModule adds the same name to the key
 * set. The two literals must match exactly.
 */
package com.teltera.net.ui.match;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MarriageMatchViewModel_HiltModules {
  private MarriageMatchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Map entry: the class-name key maps to MarriageMatchViewModel exposed as a ViewModel.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.match.MarriageMatchViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(MarriageMatchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Set entry holding the same class-name string as the map key above.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.match.MarriageMatchViewModel";
    }
  }
}
