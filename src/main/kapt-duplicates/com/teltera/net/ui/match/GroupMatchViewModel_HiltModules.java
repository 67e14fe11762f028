/*
 * Registers GroupMatchViewModel with Hilt's view-model lookup. BindsModule binds it into a
 * ViewModel map keyed by its fully qualified class name, and KeyModule adds that same name to a
 * set of keys. Both string literals must change together if the class is renamed or moved.
 */
package com.teltera.net.ui.match;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class GroupMatchViewModel_HiltModules {
  private GroupMatchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Map entry: the key is the class name, and the value is the GroupMatchViewModel binding seen
     * as a ViewModel.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.match.GroupMatchViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(GroupMatchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Set entry carrying the identical class-name string.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.match.GroupMatchViewModel";
    }
  }
}
