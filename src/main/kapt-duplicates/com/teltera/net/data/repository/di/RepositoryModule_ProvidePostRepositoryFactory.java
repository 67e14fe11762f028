/*
 * Supplies PostRepository instances by calling providePostRepository on the RepositoryModule
 * singleton with resolved post-service and data-store providers. A null result from that method is
 * rejected before it is returned.
 */
package com.teltera.net.data.repository.di;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.remote.PostService;
import com.teltera.net.data.repository.PostRepository;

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
public final class RepositoryModule_ProvidePostRepositoryFactory implements Factory<PostRepository> {
  private final Provider<PostService> postServiceProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  public RepositoryModule_ProvidePostRepositoryFactory(Provider<PostService> postServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    this.postServiceProvider = postServiceProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
  }

  @Override
  public PostRepository get() {
    // The post service is resolved first, then the data-store manager, and the module method runs
    // on every call.
    return providePostRepository(postServiceProvider.get(), dataStoreManagerProvider.get());
  }

  public static RepositoryModule_ProvidePostRepositoryFactory create(
      Provider<PostService> postServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    return new RepositoryModule_ProvidePostRepositoryFactory(postServiceProvider, dataStoreManagerProvider);
  }

  public static PostRepository providePostRepository(PostService postService,
      DataStoreManager dataStoreManager) {
    // checkNotNullFromProvides throws when the module returns null, so callers never receive a
    // null PostRepository from here.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.providePostRepository(postService, dataStoreManager));
  }
}
