/*
 * Creates AppVersionViewModel instances from one AppService provider; create keeps the provider,
 * get resolves it, and newInstance hands the service to the constructor.
 */
package com.teltera.net.ui.user;

import com.teltera.net.data.remote.AppService;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppVersionViewModel_Factory implements Factory<AppVersionViewModel> {
  private final Provider<AppService> appServiceProvider;

  public AppVersionViewModel_Factory(Provider<AppService> appServiceProvider) {
    this.appServiceProvider = appServiceProvider;
  }

  /**
   * Each call resolves the provider anew and returns a distinct view model.
   */
  @Override
  public AppVersionViewModel get() {
    return newInstance(appServiceProvider.get());
  }

  public static AppVersionViewModel_Factory create(Provider<AppService> appServiceProvider) {
    return new AppVersionViewModel_Factory(appServiceProvider);
  }

  public static AppVersionViewModel newInstance(AppService appService) {
    return new AppVersionViewModel(appService);
  }
}
