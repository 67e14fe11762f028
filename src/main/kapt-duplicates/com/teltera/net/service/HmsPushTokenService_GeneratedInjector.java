package com.teltera.net.service;

/**
 * Generated injection entry point for {@link HmsPushTokenService}.
 */
public interface HmsPushTokenService_GeneratedInjector {
  /**
   * Fills the push helper field of the passed token service instance.
   */
  void injectHmsPushTokenService(HmsPushTokenService hmsPushTokenService);
}
