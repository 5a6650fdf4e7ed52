package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the mobile ads SDK's interstitial: loadAd makes it loaded at once, b() says it is
 * loaded, c() that a load is under way (never, here), and j() shows a loaded one, which the user
 * closes at once: the listener hears f().
 */
public class InterstitialAd {

    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean b() {
        return loaded;
    }

    public boolean c() {
        return false;
    }

    public void j() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.f();
        }
    }
}
