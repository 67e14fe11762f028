/*
 * Registers MyMatchViewModel for Hilt lookup by class name. BindsModule binds the injected
 * MyMatchViewModel as a ViewModel entry in a string-keyed map, while KeyModule contributes the
 * matching string to a separate key set.
 */
package com.teltera.net.ui.match;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MyMatchViewModel_HiltModules {
  private MyMatchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    /**
     * The private constructor blocks instantiation, since Dagger only reads the abstract binding
     * method below.
     */
    private BindsModule() {
    }

    /**
     * The key must match KeyModule.provide() character for character. Both use the fully qualified
     * class name.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.match.MyMatchViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(MyMatchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.match.MyMatchViewModel";
    }
  }
}
