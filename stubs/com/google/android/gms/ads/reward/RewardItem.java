package com.google.android.gms.ads.reward;

/**
 * Stand-in for the mobile ads SDK's reward item; the game reads nothing from it.
 */
public interface RewardItem {
}
