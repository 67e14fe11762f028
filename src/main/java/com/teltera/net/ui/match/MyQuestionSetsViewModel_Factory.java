/*
 * Creates MyQuestionSetsViewModel for Dagger from a DataStoreManager provider and a
 * MyQuestionSetStore provider. get() resolves both providers and hands them to newInstance in
 * constructor order.
 */
package com.teltera.net.ui.match;

import com.teltera.net.data.pref.DataStoreManager;
import com.teltera.net.data.pref.MyQuestionSetStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MyQuestionSetsViewModel_Factory implements Factory<MyQuestionSetsViewModel> {
  private final Provider<DataStoreManager> dataStoreManagerProvider;

  /**
   * Provider for the MyQuestionSetStore, which the constructor receives as its second argument,
   * named store.
   */
  private final Provider<MyQuestionSetStore> storeProvider;

  public MyQuestionSetsViewModel_Factory(Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<MyQuestionSetStore> storeProvider) {
    this.dataStoreManagerProvider = dataStoreManagerProvider;
    this.storeProvider = storeProvider;
  }

  @Override
  public MyQuestionSetsViewModel get() {
    // DataStoreManager comes first and the store second; both are resolved anew on every call.
    return newInstance(dataStoreManagerProvider.get(), storeProvider.get());
  }

  public static MyQuestionSetsViewModel_Factory create(
      Provider<DataStoreManager> dataStoreManagerProvider,
      Provider<MyQuestionSetStore> storeProvider) {
    return new MyQuestionSetsViewModel_Factory(dataStoreManagerProvider, storeProvider);
  }

  public static MyQuestionSetsViewModel newInstance(DataStoreManager dataStoreManager,
      MyQuestionSetStore store) {
    return new MyQuestionSetsViewModel(dataStoreManager, store);
  }
}
