/*
 * Contributes AppVersionViewModel to Dagger twice: once as a map entry of type ViewModel in
 * BindsModule and once as a key string in KeyModule.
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

public final class AppVersionViewModel_HiltModules {
  private AppVersionViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Map entry keyed by the class's fully qualified name. It must match KeyModule's string
     * exactly, including the package.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.user.AppVersionViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(AppVersionViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * provide is static, so Dagger calls it without a KeyModule instance, and its string joins a
     * set shared with other modules.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.user.AppVersionViewModel";
    }
  }
}
