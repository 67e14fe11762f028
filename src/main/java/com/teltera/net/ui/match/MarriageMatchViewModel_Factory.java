/*
 * Supplies MarriageMatchViewModel instances to Dagger from a UserRepository provider and a
 * MyQuestionSetStore provider. The dependencies match GroupMatchViewModel_Factory's: get()
 * resolves both providers and forwards them to newInstance.
 */
package com.teltera.net.ui.match;

import com.teltera.net.data.pref.MyQuestionSetStore;
import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MarriageMatchViewModel_Factory implements Factory<MarriageMatchViewModel> {
  private final Provider<UserRepository> userRepositoryProvider;

  private final Provider<MyQuestionSetStore> myQuestionSetStoreProvider;

  public MarriageMatchViewModel_Factory(Provider<UserRepository> userRepositoryProvider,
      Provider<MyQuestionSetStore> myQuestionSetStoreProvider) {
    this.userRepositoryProvider = userRepositoryProvider;
    this.myQuestionSetStoreProvider = myQuestionSetStoreProvider;
  }

  @Override
  public MarriageMatchViewModel get() {
    // Both providers are resolved on each call, so every get() returns a new
    // MarriageMatchViewModel.
    return newInstance(userRepositoryProvider.get(), myQuestionSetStoreProvider.get());
  }

  public static MarriageMatchViewModel_Factory create(
      Provider<UserRepository> userRepositoryProvider,
      Provider<MyQuestionSetStore> myQuestionSetStoreProvider) {
    return new MarriageMatchViewModel_Factory(userRepositoryProvider, myQuestionSetStoreProvider);
  }

  /**
   * Constructor path for callers that already hold the user repository and the question-set store.
   */
  public static MarriageMatchViewModel newInstance(UserRepository userRepository,
      MyQuestionSetStore myQuestionSetStore) {
    return new MarriageMatchViewModel(userRepository, myQuestionSetStore);
  }
}
