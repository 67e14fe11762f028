/*
 * Registers PostViewModel with Hilt's view-model lookup: BindsModule enters it in the
 * HiltViewModelMap map of ViewModel keyed by its fully qualified class name, and KeyModule puts
 * the same name into the key set.
 */
package com.teltera.net.ui.post;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PostViewModel_HiltModules {
  private PostViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.post.PostViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(PostViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Keep in step with the StringKey on binds; both strings refer to the same view model.
      return "com.teltera.net.ui.post.PostViewModel";
    }
  }
}
