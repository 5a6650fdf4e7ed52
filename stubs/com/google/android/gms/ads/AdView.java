package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * Stand-in for the mobile ads SDK's banner: a plain coloured strip that shows once an ad was
 * requested for it.
 */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(255, 200, 0));
    }
}
