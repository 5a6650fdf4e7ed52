package com.google.android.gms.ads.x;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Stand-in for the mobile ads SDK's rewarded video ad, under the names the game calls: loadAd
 * makes one loaded and tells the listener B0(); v() says one is loaded; show() plays a loaded one
 * to its end, uses it up and tells the listener F(), the watched video.
 */
public class c {

    private RewardedVideoAdListener listener;
    private boolean loaded;

    public c(Context context) {
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.B0();
        }
    }

    public boolean v() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.F();
        }
    }
}
