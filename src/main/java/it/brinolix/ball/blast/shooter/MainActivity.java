package it.brinolix.ball.blast.shooter;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Launcher activity: runs the game in its view, with a banner at the bottom and an ad placeholder
 * in the middle, both hidden until the screens ask for them, and asks for consent once at start.
 */
public class MainActivity extends AndroidApplication {

    static final String PUBLISHER_ID = "pub-0000000000000000";
    static final String PRIVACY_URL = "https://www.example.com/privacy";

    private AdView banner;
    private View placeholder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(initializeForView(new ShootGame(this), new AndroidApplicationConfiguration()));

        banner = new AdView(this);
        RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 50);
        bannerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        banner.setVisibility(View.GONE);
        layout.addView(banner, bannerParams);

        placeholder = new View(this);
        placeholder.setBackgroundColor(Color.rgb(0, 120, 255));
        RelativeLayout.LayoutParams placeholderParams = new RelativeLayout.LayoutParams(300, 250);
        placeholderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        placeholder.setVisibility(View.GONE);
        layout.addView(placeholder, placeholderParams);

        setContentView(layout);

        ShootGame.rewardedVideoAd = new com.google.android.gms.ads.x.c(this);

        // The answer says whether the user is in the EEA; the settings window offers the EU-GDPR
        // button while it is true.
        new ConsentHelper.ConsentHelperBuilder(this).withPublisherId(PUBLISHER_ID).withPrivacyUrl(PRIVACY_URL)
                .build().requestConsent(new ConsentHelper.ResultCallback() {
                    @Override
                    public void onComplete(boolean status) {
                        getSharedPreferences("shootballspreferences", 0).edit().putBoolean("euarea", status).commit();
                    }
                });
    }

    public void setBannerVisible(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                banner.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void setPlaceholderVisible(final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                placeholder.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Requests the banner and the full-screen rewarded video, which the screens call interstitial.
     */
    public void loadAds(final boolean bannerAd, final boolean interstitial) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerAd) {
                    banner.loadAd(new AdRequest.Builder().build());
                }
                if (interstitial) {
                    ShootGame.rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        ShootGame.getInstance().showDialogAsync();
    }
}
