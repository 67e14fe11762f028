/*
 * Builds NotificationSettingsViewModel objects for Dagger from two providers, one for a
 * NotificationSettingsService and one for a Context. The static create only wraps the providers
 * and resolves nothing. Each get() call resolves both providers and passes the results to
 * newInstance. Whether the service or context is shared between view models depends on how those
 * providers are scoped.
 */
package com.teltera.net.ui.user;

import android.content.Context;

import com.teltera.net.data.remote.NotificationSettingsService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NotificationSettingsViewModel_Factory implements Factory<NotificationSettingsViewModel> {
  private final Provider<NotificationSettingsService> notificationSettingsServiceProvider;

  private final Provider<Context> appContextProvider;

  public NotificationSettingsViewModel_Factory(
      Provider<NotificationSettingsService> notificationSettingsServiceProvider,
      Provider<Context> appContextProvider) {
    this.notificationSettingsServiceProvider = notificationSettingsServiceProvider;
    this.appContextProvider = appContextProvider;
  }

  @Override
  public NotificationSettingsViewModel get() {
    // Arguments are evaluated left to right, so the service provider is resolved before the
    // context provider on every call.
    return newInstance(notificationSettingsServiceProvider.get(), appContextProvider.get());
  }

  public static NotificationSettingsViewModel_Factory create(
      Provider<NotificationSettingsService> notificationSettingsServiceProvider,
      Provider<Context> appContextProvider) {
    return new NotificationSettingsViewModel_Factory(notificationSettingsServiceProvider, appContextProvider);
  }

  /**
   * Static path that skips the providers entirely; it passes both arguments straight to the
   * constructor with no null check of its own.
   */
  public static NotificationSettingsViewModel newInstance(
      NotificationSettingsService notificationSettingsService, Context appContext) {
    return new NotificationSettingsViewModel(notificationSettingsService, appContext);
  }
}
