/*
 * Sets the single HmsPushHelper field of an existing HmsPushTokenService. The provider given to
 * the constructor or create() is kept, and each injectMembers call fetches one value from it and
 * writes it through the static setter.
 */
package com.teltera.net.service;

import com.teltera.net.util.HmsPushHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HmsPushTokenService_MembersInjector implements MembersInjector<HmsPushTokenService> {
  private final Provider<HmsPushHelper> hmsPushHelperProvider;

  public HmsPushTokenService_MembersInjector(Provider<HmsPushHelper> hmsPushHelperProvider) {
    this.hmsPushHelperProvider = hmsPushHelperProvider;
  }

  public static MembersInjector<HmsPushTokenService> create(
      Provider<HmsPushHelper> hmsPushHelperProvider) {
    return new HmsPushTokenService_MembersInjector(hmsPushHelperProvider);
  }

  @Override
  public void injectMembers(HmsPushTokenService instance) {
    // This is one get() per call, so two injected services may share a helper or get separate
    // ones, depending on the provider.
    injectHmsPushHelper(instance, hmsPushHelperProvider.get());
  }

  public static void injectHmsPushHelper(HmsPushTokenService instance,
      HmsPushHelper hmsPushHelper) {
    instance.hmsPushHelper = hmsPushHelper;
  }
}
