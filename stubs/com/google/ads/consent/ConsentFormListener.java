package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's form listener, under the names the game overrides: c() loaded,
 * a(status, adFree) closed with a choice, b(error) failed, d() opened.
 */
public abstract class ConsentFormListener {

    public void c() {
    }

    public void a(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void b(String error) {
    }

    public void d() {
    }
}
