/*
 * Registers ChatViewModel with Hilt's view-model lookup through two Dagger modules. BindsModule
 * places ChatViewModel in a map of ViewModel bindings keyed by its fully qualified class name, and
 * KeyModule adds that same name to a key set. Both strings are identical, so a rename or move of
 * the class must update both.
 */
package com.teltera.net.ui.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ChatViewModel_HiltModules {
  /**
   * Private constructor: the outer class is only a holder for the nested modules.
   */
  private ChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Binds the concrete ChatViewModel as a ViewModel entry in the Hilt view-model map under its
     * class-name key.
     */
    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.chat.ChatViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(ChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the class-name key to the Hilt key set that accompanies the map above.
     */
    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.teltera.net.ui.chat.ChatViewModel";
    }
  }
}
