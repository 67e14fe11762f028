/*
 * Supplies GroupMatchViewModel instances to Dagger from two stored providers, one for
 * UserRepository and one for MyQuestionSetStore. get() resolves both and forwards them to
 * newInstance, and create() builds the factory statically.
 */
package com.teltera.net.ui.match;

import com.teltera.net.data.pref.MyQuestionSetStore;
import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GroupMatchViewModel_Factory implements Factory<GroupMatchViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<MyQuestionSetStore> myQuestionSetStoreProvider;

  public GroupMatchViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<MyQuestionSetStore> myQuestionSetStoreProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.myQuestionSetStoreProvider = myQuestionSetStoreProvider;
  }

  @Override
  public GroupMatchViewModel get() {
    // Each get() resolves both providers and builds a new GroupMatchViewModel, with the user
    // repository first and the question-set store second.
    return newInstance(userRepositoryProvider.get(), myQuestionSetStoreProvider.get());
  }

  public static GroupMatchViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<MyQuestionSetStore> myQuestionSetStoreProvider) {
    return new GroupMatchViewModel_Factory(userRepositoryProvider, myQuestionSetStoreProvider);
  }

  /**
   * Direct construction path for callers that already hold both dependencies, without going
   * through providers.
   */
  public static GroupMatchViewModel newInstance(UserRepository userRepository,
      MyQuestionSetStore myQuestionSetStore) {
    return new GroupMatchViewModel(userRepository, myQuestionSetStore);
  }
}
