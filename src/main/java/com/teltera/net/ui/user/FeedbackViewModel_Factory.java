/*
 * Builds FeedbackViewModel instances from four providers: a FeedbackService, a PostService, a
 * ChatRepository and a DataStoreManager. create stores them untouched; each get call resolves all
 * four and passes them to newInstance, which calls the constructor directly, so every get yields a
 * new view model and no state is kept between calls.
 */
package com.teltera.net.ui.user;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.remote.FeedbackService;
import com.teltera.net.data.remote.PostService;
import com.teltera.net.data.repository.ChatRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FeedbackViewModel_Factory implements Factory<FeedbackViewModel> {
  private final Provider<FeedbackService> feedbackServiceProvider;

  private final Provider<PostService> postServiceProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<DataStoreManager> dataStoreManagerProvider;

  public FeedbackViewModel_Factory(Provider<FeedbackService> feedbackServiceProvider,
      Provider<PostService> postServiceProvider, Provider<ChatRepository> chatRepositoryProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    this.feedbackServiceProvider = feedbackServiceProvider;
    this.postServiceProvider = postServiceProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.dataStoreManagerProvider = dataStoreManagerProvider;
  }

  /**
   * The four providers are read left to right in constructor-parameter order; if the
   * FeedbackViewModel constructor changes, this call, create, the constructor of this factory and
   * newInstance all have to change together or the code no longer compiles.
   */
  @Override
  public FeedbackViewModel get() {
    return newInstance(feedbackServiceProvider.get(), postServiceProvider.get(), chatRepositoryProvider.get(), dataStoreManagerProvider.get());
  }

  public static FeedbackViewModel_Factory create(
      Provider<FeedbackService> feedbackServiceProvider, Provider<PostService> postServiceProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<DataStoreManager> dataStoreManagerProvider) {
    return new FeedbackViewModel_Factory(feedbackServiceProvider, postServiceProvider, chatRepositoryProvider, dataStoreManagerProvider);
  }

  /**
   * Lets callers that already hold the four dependencies skip the providers entirely.
   */
  public static FeedbackViewModel newInstance(FeedbackService feedbackService,
      PostService postService, ChatRepository chatRepository, DataStoreManager dataStoreManager) {
    return new FeedbackViewModel(feedbackService, postService, chatRepository, dataStoreManager);
  }
}
