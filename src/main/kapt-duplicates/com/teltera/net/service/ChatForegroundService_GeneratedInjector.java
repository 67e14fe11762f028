package com.teltera.net.service;

/**
 * Generated injection entry point for {@link ChatForegroundService}.
 */
public interface ChatForegroundService_GeneratedInjector {
  /**
   * Fills the injected fields of the passed service instance, which must already exist.
   */
  void injectChatForegroundService(ChatForegroundService chatForegroundService);
}
