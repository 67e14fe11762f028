/*
 * Registers MatchViewModel with Hilt's view-model lookup by name. BindsModule puts the injected
 * instance into a string-keyed ViewModel map, and KeyModule adds the same string to a separate key
 * set, so the two contributions pair up through that shared string.
 */
package com.teltera.net.ui.match;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MatchViewModel_HiltModules {
  private MatchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must stay identical to KeyModule.provide(). Both are the class's fully qualified
     * name.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.match.MatchViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(MatchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Only this name is contributed here, into the HiltViewModelMap.KeySet set; no instance is
      // created.
      return "com.teltera.net.ui.match.MatchViewModel";
    }
  }
}
