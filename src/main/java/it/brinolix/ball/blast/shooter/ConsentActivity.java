package it.brinolix.ball.blast.shooter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Shows the consent form from the settings window and closes once the user has chosen.
 */
public class ConsentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ConsentHelper.ConsentHelperBuilder(this).withPublisherId(MainActivity.PUBLISHER_ID)
                .withPrivacyUrl(MainActivity.PRIVACY_URL).build().showConsentForm(new ConsentHelper.FormCallback() {
                    @Override
                    public void onResult(boolean status, int choice) {
                        finish();
                    }
                });
    }
}
