package com.google.ads.consent;

/**
 * Stand-in for the consent SDK's debug geography.
 */
public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
