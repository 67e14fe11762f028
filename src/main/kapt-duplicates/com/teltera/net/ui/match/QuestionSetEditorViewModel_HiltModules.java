/*
 * Registers QuestionSetEditorViewModel with Hilt's view-model lookup through two modules:
 * BindsModule adds it to the HiltViewModelMap-qualified map of ViewModel keyed by its fully
 * qualified class name, and KeyModule adds that same name to the matching key set.
 */
package com.teltera.net.ui.match;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class QuestionSetEditorViewModel_HiltModules {
  private QuestionSetEditorViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.match.QuestionSetEditorViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(QuestionSetEditorViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must stay equal to the StringKey on binds so the set entry and the map key name the same
      // view model.
      return "com.teltera.net.ui.match.QuestionSetEditorViewModel";
    }
  }
}
