/*
 * Supplies PostRepository instances to a Dagger graph by holding providers for the post service
 * and data-store manager. Each get call resolves both and builds the repository through
 * newInstance.
 */
package com.teltera.net.data.repository;

import com.teltera.net.data.pref.DataStoreManager;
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
public final class PostRepository_Factory implements Factory<PostRepository> {
  private final Provider<PostService> postServiceProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  public PostRepository_Factory(Provider<PostService> postServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    this.postServiceProvider = postServiceProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
  }

  @Override
  public PostRepository get() {
    // The post service is resolved before the data-store manager. A new PostRepository is built on
    // every call, with no caching at this level.
    return newInstance(postServiceProvider.get(), dataStoreManagerProvider.get());
  }

  public static PostRepository_Factory create(Provider<PostService> postServiceProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    return new PostRepository_Factory(postServiceProvider, dataStoreManagerProvider);
  }

  public static PostRepository newInstance(PostService postService,
      DataStoreManager dataStoreManager) {
    return new PostRepository(postService, dataStoreManager);
  }
}
