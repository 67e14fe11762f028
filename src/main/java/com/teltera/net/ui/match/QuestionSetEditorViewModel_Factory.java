/*
 * Creates QuestionSetEditorViewModel for Dagger from three stored providers: DataStoreManager,
 * MyQuestionSetStore and UserRepository. get() resolves each provider once per call and passes the
 * values, in that order, to newInstance, which calls the QuestionSetEditorViewModel constructor.
 */
package com.teltera.net.ui.match;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.pref.MyQuestionSetStore;
import com.teltera.net.data.repository.UserRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class QuestionSetEditorViewModel_Factory implements Factory<QuestionSetEditorViewModel> {
  private final Provider<DataStoreManager> dataStoreManagerProvider;

  private final Provider<MyQuestionSetStore> storeProvider;

  private final Provider<UserRepository> userRepositoryProvider;

  /**
   * Parameter order here matches create and newInstance, so a new dependency must be added
   * consistently in all three places and in the fields.
   */
  public QuestionSetEditorViewModel_Factory(Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<MyQuestionSetStore> storeProvider,
      Provider<UserRepository> userRepositoryProvider) {
    this.dataStoreManagerProvider = dataStoreManagerProvider;
    this.storeProvider = storeProvider;
    this.userRepositoryProvider = userRepositoryProvider;
  }

  @Override
  public QuestionSetEditorViewModel get() {
    // The three providers are resolved left to right on every call, so each get() builds a fresh
    // view model from whatever the providers return at that moment.
    return newInstance(dataStoreManagerProvider.get(), storeProvider.get(), userRepositoryProvider.get());
  }

  public static QuestionSetEditorViewModel_Factory create(
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<MyQuestionSetStore> storeProvider,
      Provider<UserRepository> userRepositoryProvider) {
    return new QuestionSetEditorViewModel_Factory(dataStoreManagerProvider, storeProvider, userRepositoryProvider);
  }

  /**
   * Lets callers that hold all three dependencies build the view model without providers.
   */
  public static QuestionSetEditorViewModel newInstance(DataStoreManager dataStoreManager,
      MyQuestionSetStore store, UserRepository userRepository) {
    return new QuestionSetEditorViewModel(dataStoreManager, store, userRepository);
  }
}
