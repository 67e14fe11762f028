/*
 * Supplies AuthRepository instances by calling provideAuthRepository on the RepositoryModule
 * singleton, not the repository constructor. Three providers are stored at construction. Each get
 * resolves them and passes them to the module method. The result is checked for null before it is
 * returned.
 */
package com.teltera.net.data.repository.di;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.remote.AuthService;
import com.teltera.net.data.remote.PostService;
import com.teltera.net.data.repository.AuthRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoryModule_ProvideAuthRepositoryFactory implements Factory<AuthRepository> {
  private final Provider<AuthService> authServiceProvider;

  private final Provider<PostService> postServiceProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  public RepositoryModule_ProvideAuthRepositoryFactory(Provider<AuthService> authServiceProvider,
      Provider<PostService> postServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    this.authServiceProvider = authServiceProvider;
    this.postServiceProvider = postServiceProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
  }

  @Override
  public AuthRepository get() {
    // The auth, post and data-store providers are resolved in that order, and the module method
    // runs again on each call.
    return provideAuthRepository(authServiceProvider.get(), postServiceProvider.get(), dataStoreManagerProvider.get());
  }

  public static RepositoryModule_ProvideAuthRepositoryFactory create(
      Provider<AuthService> authServiceProvider, Provider<PostService> postServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    return new RepositoryModule_ProvideAuthRepositoryFactory(authServiceProvider, postServiceProvider, dataStoreManagerProvider);
  }

  public static AuthRepository provideAuthRepository(AuthService authService,
      PostService postService, DataStoreManager dataStoreManager) {
    // checkNotNullFromProvides throws if the module method returns null. This keeps a null
    // repository from reaching code that injects it.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideAuthRepository(authService, postService, dataStoreManager));
  }
}
