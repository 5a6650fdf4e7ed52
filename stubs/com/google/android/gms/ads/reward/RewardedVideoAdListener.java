package com.google.android.gms.ads.reward;

/**
 * Stand-in for the mobile ads SDK's rewarded video listener, under the names the game overrides:
 * B0() loaded, F() video watched, t0() closed, onRewardedVideoAdFailedToLoad(int) failed.
 */
public interface RewardedVideoAdListener {

    void B0();

    void onRewarded(RewardItem item);

    void E();

    void F();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void t0();

    void w0();

    void x0();
}
