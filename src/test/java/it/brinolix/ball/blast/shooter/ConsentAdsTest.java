/*
 * Checks the consent form at start and the ad views as screens change, under Robolectric. Each
 * test builds its own GameHost or ConsentActivity and reads the newest dialog through
 * ShadowAlertDialog. It answers the dialog with choose, then inspects preferences and
 * ConsentHelper's static queries. With the consent.eea property unset, a form is expected. The
 * non-EEA test sets the property and clears it in finally, so later tests start from the unset
 * case again.
 */
package it.brinolix.ball.blast.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 16 and 17: consent at start, and the ads as the screens ask for them. */
@RunWith(RobolectricTestRunner.class)
public class ConsentAdsTest {

    /**
     * The click may post work to the UI thread. Idling the main looper runs that work before the
     * caller asserts on the dialog or on preferences.
     */
    private static void choose(AlertDialog form, int button) {
        form.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inTheEeaTheStartAsksForConsentAndStoresTheAnswer() {
        GameHost host = new GameHost();
        SharedPreferences prefs = host.game.getPreferences();
        // GameHost's constructor has already idled the looper, so the consent form is up by now.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Nothing is stored until the form is answered.
        assertFalse(prefs.contains("euarea"));
        choose(form, DialogInterface.BUTTON_POSITIVE);
        assertFalse(form.isShowing());
        assertTrue(prefs.getBoolean("euarea", false));
        assertTrue(ConsentHelper.isPersonalized(host.activity));
        assertTrue(ConsentHelper.getUserStatus(host.activity));
    }

    @Test
    public void outsideTheEeaNoFormIsShownAndSettingsHaveNoEuButton() {
        // Must be set before GameHost is built, because the form is decided during startup.
        System.setProperty("consent.eea", "false");
        try {
            GameHost host = new GameHost();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
            // A default of true means only a stored false passes, not a missing key.
            assertFalse(host.game.getPreferences().getBoolean("euarea", true));
            assertFalse(ConsentHelper.getUserStatus(host.activity));
            assertTrue(ConsentHelper.isPersonalized(host.activity));
            Window settings = GameHost.get(host.menu(), "settingsWindow");
            // checkTilt being present shows the settings window was built and only the EU button
            // is left out.
            assertNull(settings.findActor("buttonEUA"));
            assertTrue(settings.findActor("checkTilt") != null);
        } finally {
            System.clearProperty("consent.eea");
        }
    }

    @Test
    public void aStoredChoiceIsAnsweredWithoutAForm() {
        // setup() runs the activity through create, start and resume, which puts its form up.
        ConsentActivity activity = Robolectric.buildActivity(ConsentActivity.class).setup().get();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // Refusing finishes the activity and leaves ads non-personalized.
        choose(form, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
        assertFalse(ConsentHelper.isPersonalized(activity));

        // A one-element array lets the anonymous callback hand its result back to the test.
        final boolean[] answer = new boolean[1];
        new ConsentHelper.ConsentHelperBuilder(activity).withPublisherId(MainActivity.PUBLISHER_ID)
                .withPrivacyUrl(MainActivity.PRIVACY_URL).build().requestConsent(new ConsentHelper.ResultCallback() {
                    @Override
                    public void onComplete(boolean status) {
                        answer[0] = status;
                    }
                });
        // No looper idle comes between the request and this check, so the callback must run before
        // requestConsent returns.
        assertTrue(answer[0]);
        // The newest dialog is still the answered form, so no second form was shown.
        assertSame(form, ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ConsentHelper.isPersonalized(activity));
        assertTrue(ConsentHelper.getUserStatus(activity));
    }

    @Test
    public void bannerAndPlaceholderFollowTheScreensAndTheRewardedVideoLoads() {
        GameHost host = new GameHost();
        View banner = GameHost.get(host.activity, "banner");
        View placeholder = GameHost.get(host.activity, "placeholder");
        host.home();
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, placeholder.getVisibility());
        MenuScreen menu = host.menu();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertTrue(ShootGame.rewardedVideoAd.v());

        GameScreen play = host.play(menu);
        assertEquals(View.GONE, banner.getVisibility());
        host.pause(play);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        // Gives the paused panel 1100 ms of frames before the tap, the same wait pressOnPanel uses
        // in the gameplay tests.
        host.run(1100);
        host.tap(((Group) GameHost.get(play, "pausedPanel")).findActor("buttonRepeat"));
        // Repeat returns to play, which hides the placeholder again.
        assertEquals(View.GONE, placeholder.getVisibility());
    }
}
