package com.teltera.net.service;

/**
 * Generated injection entry point for {@link HonorPushTokenService}.
 */
public interface HonorPushTokenService_GeneratedInjector {
  /**
   * Fills the push helper field of the passed token service instance.
   */
  void injectHonorPushTokenService(HonorPushTokenService honorPushTokenService);
}
