package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the consent SDK's consent information. The status is kept on the device (UNKNOWN
 * until a form choice stores one) and an update answers with it. There is no location service
 * here: i(), whether the user counts as in the EEA, reads the system property "consent.eea"
 * (default true). Test devices and debug geographies have no use here.
 */
public class ConsentInformation {

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences("consent_information", 0);
    }

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation(context);
    }

    public void addTestDevice(String deviceId) {
    }

    public void setDebugGeography(DebugGeography geography) {
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.b(ConsentStatus.valueOf(prefs.getString("status", ConsentStatus.UNKNOWN.name())));
    }

    void setConsentStatus(ConsentStatus status) {
        prefs.edit().putString("status", status.name()).commit();
    }

    public boolean i() {
        return Boolean.parseBoolean(System.getProperty("consent.eea", "true"));
    }
}
