package com.google.android.gms.ads;

/**
 * Stand-in for the mobile ads SDK's ad listener, under the names the game calls: f() is told when
 * a shown interstitial is closed.
 */
public abstract class AdListener {

    public void f() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void j() {
    }

    public void l() {
    }
}
