package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's update listener, under the names the game overrides: b(status)
 * on success, a(reason) on failure.
 */
public interface ConsentInfoUpdateListener {

    void b(ConsentStatus consentStatus);

    void a(String reason);
}
