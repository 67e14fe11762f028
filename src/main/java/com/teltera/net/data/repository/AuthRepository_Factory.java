/*
 * Supplies AuthRepository instances to a Dagger graph by keeping one Provider for each constructor
 * dependency and resolving them only when asked. Callers get a factory through create, and every
 * get call fetches the auth service, post service and data-store manager, then hands them to the
 * AuthRepository constructor through newInstance.
 */
package com.teltera.net.data.repository;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.remote.AuthService;
import com.teltera.net.data.remote.PostService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AuthRepository_Factory implements Factory<AuthRepository> {
  // Providers are stored instead of resolved values, so nothing is looked up until get runs.
  private final Provider<AuthService> authServiceProvider;

  private final Provider<PostService> postServiceProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  public AuthRepository_Factory(Provider<AuthService> authServiceProvider,
      Provider<PostService> postServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    this.authServiceProvider = authServiceProvider;
    this.postServiceProvider = postServiceProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
  }

  @Override
  public AuthRepository get() {
    // Java evaluates arguments left to right, so the three providers are queried in declaration
    // order, and each call builds a new AuthRepository.
    return newInstance(authServiceProvider.get(), postServiceProvider.get(), dataStoreManagerProvider.get());
  }

  public static AuthRepository_Factory create(Provider<AuthService> authServiceProvider,
      Provider<PostService> postServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    return new AuthRepository_Factory(authServiceProvider, postServiceProvider, dataStoreManagerProvider);
  }

  public static AuthRepository newInstance(AuthService authService, PostService postService,
      DataStoreManager dataStoreManager) {
    return new AuthRepository(authService, postService, dataStoreManager);
  }
}
