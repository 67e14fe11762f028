/*
 * Fills the one HonorPushHelper field of an existing HonorPushTokenService. It keeps the provider
 * it was built with and, on each injectMembers call, takes a value from it and assigns it through
 * the static setter.
 */
package com.teltera.net.service;

import com.teltera.net.util.HonorPushHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class HonorPushTokenService_MembersInjector implements MembersInjector<HonorPushTokenService> {
  private final Provider<HonorPushHelper> honorPushHelperProvider;

  public HonorPushTokenService_MembersInjector(
      Provider<HonorPushHelper> honorPushHelperProvider) {
    this.honorPushHelperProvider = honorPushHelperProvider;
  }

  public static MembersInjector<HonorPushTokenService> create(
      Provider<HonorPushHelper> honorPushHelperProvider) {
    return new HonorPushTokenService_MembersInjector(honorPushHelperProvider);
  }

  @Override
  public void injectMembers(HonorPushTokenService instance) {
    injectHonorPushHelper(instance, honorPushHelperProvider.get());
  }

  // Assigns the argument as is, null included. It can be called directly to set the field without
  // a provider.
  public static void injectHonorPushHelper(HonorPushTokenService instance,
      HonorPushHelper honorPushHelper) {
    instance.honorPushHelper = honorPushHelper;
  }
}
