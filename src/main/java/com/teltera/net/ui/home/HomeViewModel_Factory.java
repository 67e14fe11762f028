/*
 * Creates HomeViewModel objects for Dagger from a stored PostRepository provider and a stored
 * UserRepository provider. get() resolves both providers and passes them to newInstance.
 */
package com.teltera.net.ui.home;

import com.teltera.net.data.repository.PostRepository;
import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  private final Provider<PostRepository> postRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public HomeViewModel_Factory(Provider<PostRepository> postRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.postRepositoryProvider = postRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    // Both providers are read again on every call, post repository first and user repository
    // second, matching the HomeViewModel constructor.
    return newInstance(postRepositoryProvider.get(), userRepositoryProvider.get());
  }

  public static HomeViewModel_Factory create(Provider<PostRepository> postRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new HomeViewModel_Factory(postRepositoryProvider, userRepositoryProvider);
  }

  public static HomeViewModel newInstance(PostRepository postRepository,
      UserRepository userRepository) {
    return new HomeViewModel(postRepository, userRepository);
  }
}
