/*
 * Supplies UserRepository instances to a Dagger graph from providers for the user service and auth
 * service. Each get call resolves them and calls the constructor through newInstance.
 */
package com.teltera.net.data.repository;

import com.teltera.net.data.remote.AuthService;
import com.teltera.net.data.remote.UserService;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UserRepository_Factory implements Factory<UserRepository> {
  private final Provider<UserService> userServiceProvider;

  private final Provider<AuthService> authServiceProvider;

  public UserRepository_Factory(Provider<UserService> userServiceProvider,
      Provider<AuthService> authServiceProvider) {
    this.userServiceProvider = userServiceProvider;
    this.authServiceProvider = authServiceProvider;
  }

  @Override
  public UserRepository get() {
    return newInstance(userServiceProvider.get(), authServiceProvider.get());
  }

  public static UserRepository_Factory create(Provider<UserService> userServiceProvider,
      Provider<AuthService> authServiceProvider) {
    return new UserRepository_Factory(userServiceProvider, authServiceProvider);
  }

  // Builds the repository straight from given values, skipping the providers. Code that already
  // holds the services can use this.
  public static UserRepository newInstance(UserService userService, AuthService authService) {
    return new UserRepository(userService, authService);
  }
}
