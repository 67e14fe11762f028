/*
 * Supplies the key string from AgreementViewModel_HiltModules.KeyModule as a Factory. create()
 * returns one shared instance, built on first use of the holder class, and get() returns the same
 * string every time.
 */
package com.teltera.net.ui.agreement;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class AgreementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AgreementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // checkNotNullFromProvides throws if provide() returns null. Since provide() returns a string
    // literal, the check always passes here.
    return Preconditions.checkNotNullFromProvides(AgreementViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AgreementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AgreementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
