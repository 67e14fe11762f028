/*
 * Supplies PostViewModel objects by holding a PostRepository provider and a UserRepository
 * provider and resolving both on every get call. The resolved values reach newInstance in the same
 * order as the PostViewModel constructor parameters, and the factory keeps no built instance, so
 * repeated get calls build repeated view models.
 */
package com.teltera.net.ui.post;

import com.teltera.net.data.repository.PostRepository;
import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PostViewModel_Factory implements Factory<PostViewModel> {
  private final Provider<PostRepository> postRepositoryProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  public PostViewModel_Factory(Provider<PostRepository> postRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.postRepositoryProvider = postRepositoryProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public PostViewModel get() {
    return newInstance(postRepositoryProvider.get(), userRepositoryProvider.get());
  }

  /**
   * Wraps the providers without resolving them, so nothing is looked up until get runs.
   */
  public static PostViewModel_Factory create(Provider<PostRepository> postRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new PostViewModel_Factory(postRepositoryProvider, userRepositoryProvider);
  }

  public static PostViewModel newInstance(PostRepository postRepository,
      UserRepository userRepository) {
    return new PostViewModel(postRepository, userRepository);
  }
}
