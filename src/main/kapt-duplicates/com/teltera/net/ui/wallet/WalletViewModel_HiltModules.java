/*
 * Registers WalletViewModel with Hilt's view model map: BindsModule adds it to the ViewModel map
 * under its fully qualified name, and KeyModule adds that same name to the key set.
 */
package com.teltera.net.ui.wallet;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class WalletViewModel_HiltModules {
  private WalletViewModel_HiltModules() {}

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {}

    @Binds
    @IntoMap
    @StringKey("com.teltera.net.ui.wallet.WalletViewModel")
    @HiltViewModelMap
    public abstract ViewModel binds(WalletViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {}

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must equal the StringKey on BindsModule.binds; renaming or moving WalletViewModel means
      // changing both strings together.
      return "com.teltera.net.ui.wallet.WalletViewModel";
    }
  }
}
