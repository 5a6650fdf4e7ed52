/*
 * Exercises the menu screen and its windows through GameHost, checking each action by the
 * SharedPreferences values it writes: the level label, the cannon and scenery pickers and Back to
 * home, buying fire speed with coins, the settings window and consent form, credits, the
 * once-a-day coin gift and the rate prompt. Each test first calls host() to get a fresh host and
 * preferences, may seed preference keys, then calls open(); visitPicker leaves and re-enters the
 * menu whenever a test needs it shown again.
 */
package it.brinolix.ball.blast.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;

import it.brinolix.ball.blast.shooter.physics.Cannon;

/** Jobs 4 to 9: the menu, its windows, the daily gift and the rate prompt. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Shared by the helpers: host and prefs are set by host(), menu by open() and again by
     * visitPicker, so host() must run first.
     */
    private GameHost host;
    private SharedPreferences prefs;
    private MenuScreen menu;

    private void open() {
        menu = host.menu();
        // Waits 2100 ms after the menu is created before any tap on it.
        host.run(2100);
    }

    private GameHost host() {
        host = new GameHost();
        prefs = host.game.getPreferences();
        return host;
    }

    private Window window(String name) {
        return GameHost.get(menu, name);
    }

    /** Into the cannon picker and back with its X, so the menu is shown again. */
    private void visitPicker() {
        host.tap(GameHost.find(menu, "buttonCannon1"));
        CannonSelectScreen picker = host.runUntil(CannonSelectScreen.class, 3000);
        host.frames(3);
        host.tap(GameHost.find(picker, "buttonOk"));
        // A fresh MenuScreen is taken from runUntil, and later window lookups go through this
        // field, so it must be replaced here.
        menu = host.runUntil(MenuScreen.class, 3000);
        host.run(2100);
    }

    @Test
    public void menuShowsTheLevelOpensThePickersAndBackGoesHome() {
        // Seeds are written before open() so the menu reads them when it is built; an openlevel of
        // 60 is what the label below must show as Level 10.
        host().game.getPreferences().edit().putInt("openlevel", 60).commit();
        open();
        assertEquals("Level 10", ((Label) GameHost.get(menu, "levelLabel")).getText().toString());
        visitPicker();
        // typesel records which picker was last entered: 0 after the cannon picker, 1 after the
        // scenery picker below.
        assertEquals(0, prefs.getInt("typesel", -1));
        // The daily gift comes on this second visit: put it away first.
        host.tap(window("giftWindow").findActor("buttonVideo"));
        host.tap(GameHost.find(menu, "buttonScenary1"));
        SceneryScreen scenery = host.runUntil(SceneryScreen.class, 3000);
        assertEquals(1, prefs.getInt("typesel", -1));
        host.frames(3);
        host.tap(GameHost.find(scenery, "buttonOk"));
        assertNotNull(host.runUntil(MenuScreen.class, 3000));
        host.back();
        assertNotNull(host.runUntil(HomeScreen.class, 3000));
    }

    @Test
    public void increaseBuysSpeedFireStepsWhileCoinsLastAndTheCannonFiresAtIt() {
        // Worked numbers: from 130000 coins the first increase costs 60000, leaving 70000, and
        // sets speddfire to 0.187 and percentspeed to 10; two more taps cost 60000 together,
        // leaving 10000, with speddfire 0.174 and percentspeed 20.
        host().game.getPreferences().edit().putInt("coinstotal", 130000).commit();
        open();
        host.tap(GameHost.find(menu, "buttonSpeedFire1"));
        Window speed = window("speedFireWindow");
        assertTrue(speed.isVisible());
        Actor increase = speed.findActor("buttonincrease");
        host.tap(increase);
        assertEquals(70000, prefs.getInt("coinstotal", 0));
        assertEquals(0.187f, prefs.getFloat("speddfire", 0), 1e-5f);
        assertEquals(10, prefs.getInt("percentspeed", 0));
        host.tap(increase);
        host.tap(increase);
        assertEquals(10000, prefs.getInt("coinstotal", 0));
        assertEquals(0.174f, prefs.getFloat("speddfire", 0), 1e-5f);
        assertEquals(20, prefs.getInt("percentspeed", 0));
        host.tap(speed.findActor("buttonOk"));
        assertFalse(speed.isVisible());

        // The interval bought in the menu must reach the cannon of a started game unchanged.
        GameScreen play = host.play(menu);
        assertEquals(0.174f, ((Cannon) GameHost.get(play, "cannon")).fireInterval, 1e-5f);
    }

    @Test
    public void increaseStopsAtTheFastestSpeed() {
        // Starting at speddfire 0.065, an increase must neither charge the 100000 coins nor move
        // the speed; the zero tolerance demands the exact stored float.
        host().game.getPreferences().edit().putInt("coinstotal", 100000).putFloat("speddfire", 0.065f).commit();
        open();
        host.tap(GameHost.find(menu, "buttonSpeedFire1"));
        host.tap(window("speedFireWindow").findActor("buttonincrease"));
        assertEquals(100000, prefs.getInt("coinstotal", 0));
        assertEquals(0.065f, prefs.getFloat("speddfire", 0), 0f);
    }

    @Test
    public void settingsChooseOneDriverToggleAudioAndOpenTheConsentForm() {
        host();
        open();
        host.tap(GameHost.find(menu, "buttonSettings"));
        Window settings = window("settingsWindow");
        assertTrue(settings.isVisible());
        Button tilt = settings.findActor("checkTilt");
        Button joystick = settings.findActor("checkJoystick");
        host.tap(tilt);
        // prefdriver is 1 for tilt and 0 for joystick; each check's default is the other value, so
        // only a stored value passes, and the two boxes must never be checked together.
        assertEquals(1, prefs.getInt("prefdriver", 0));
        assertTrue(tilt.isChecked() && !joystick.isChecked());
        host.tap(joystick);
        assertEquals(0, prefs.getInt("prefdriver", 1));
        assertTrue(joystick.isChecked() && !tilt.isChecked());
        host.tap(settings.findActor("checkBoxMusic"));
        host.tap(settings.findActor("checkBoxSound"));
        assertFalse(prefs.getBoolean("musicenabled", true));
        assertFalse(prefs.getBoolean("soundenabled", true));

        host.tap(settings.findActor("buttonEUA"));
        // The consent intent is read after 300 ms of frames, then used below to build the activity
        // itself.
        host.run(300);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(ConsentActivity.class.getName(), intent.getComponent().getClassName());
        host.tap(settings.findActor("buttonOk"));
        assertFalse(settings.isVisible());

        // Builds ConsentActivity from the captured intent; the latest alert dialog is the form it
        // shows, and its negative button picks non-personalized ads.
        ConsentActivity consent = Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        form.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so work posted by the choice runs before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ConsentHelper.isPersonalized(consent));
        assertTrue(consent.isFinishing());
    }

    @Test
    public void creditsOpenAndClose() {
        host();
        open();
        host.tap(GameHost.find(menu, "buttonInf"));
        Window credits = window("infoWindow");
        assertTrue(credits.isVisible());
        host.tap(credits.findActor("buttonOk"));
        assertFalse(credits.isVisible());
    }

    @Test
    public void dailyGiftComesOnceADayWithALoadedVideoAndXCreditsIt() {
        host().game.getPreferences().edit().putInt("coinstotal", 1000).commit();
        open();
        // The rewarded video loads as the menu shows, so the gift waits for the next visit.
        assertFalse(window("giftWindow").isVisible());
        visitPicker();
        assertTrue(window("giftWindow").isVisible());
        int gift = GameHost.get(menu, "giftCoins");
        // The gift amount is one of four fixed values, and claiming it adds exactly that to the
        // seeded 1000 coins and stores a claim time no earlier than the tap.
        assertTrue(Arrays.asList(250, 350, 450, 500).contains(gift));
        long before = System.currentTimeMillis();
        host.tap(window("giftWindow").findActor("buttonOk"));
        assertFalse(window("giftWindow").isVisible());
        assertEquals(1000 + gift, prefs.getInt("coinstotal", 0));
        assertTrue(prefs.getLong("gift", 0) >= before);
        // A visit after claiming on the same day shows no gift.
        visitPicker();
        assertFalse(window("giftWindow").isVisible());
    }

    @Test
    public void giftGoesByCalendarDayAndItsVideoButtonOnlyHidesIt() {
        // Today's midnight is the boundary: a claim stamped at midnight counts as today and hides
        // the gift, while one millisecond earlier counts as yesterday and shows it.
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        host().game.getPreferences().edit().putLong("gift", midnight.getTimeInMillis()).commit();
        open();
        visitPicker();
        assertFalse(window("giftWindow").isVisible());

        prefs.edit().putLong("gift", midnight.getTimeInMillis() - 1).putInt("coinstotal", 1000).commit();
        visitPicker();
        assertTrue(window("giftWindow").isVisible());
        // The video button only hides the window: coins stay at 1000 and the claim time is
        // untouched.
        host.tap(window("giftWindow").findActor("buttonVideo"));
        assertFalse(window("giftWindow").isVisible());
        assertEquals(1000, prefs.getInt("coinstotal", 0));
        assertEquals(midnight.getTimeInMillis() - 1, prefs.getLong("gift", 0));
    }

    /**
     * With countrate seeded at 3 by the caller, opening the menu must show the RATE US dialog at
     * once and reset countrate to 0.
     */
    private Dialog ratePrompt() {
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("RATE US", ((TextView) dialog.findViewById(R.id.txt_file_path)).getText().toString());
        assertEquals(0, prefs.getInt("countrate", -1));
        return dialog;
    }

    @Test
    public void fourthMenuVisitAsksToRateAndOkOpensTheLink() {
        host().game.getPreferences().edit().putInt("countrate", 3).commit();
        Dialog dialog = ratePrompt();
        dialog.findViewById(R.id.btn_okay).performClick();
        assertFalse(dialog.isShowing());
        // After OK the view intent is read after 300 ms; only its host is checked.
        host.run(300);
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("play.google.com", intent.getData().getHost());
    }

    @Test
    public void ratePromptCancelOnlyDismisses() {
        host().game.getPreferences().edit().putInt("countrate", 3).commit();
        Dialog dialog = ratePrompt();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        host.run(300);
        // Cancel starts nothing, even after 300 ms.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
    }

    @Test
    public void ratedUsersAreNotAsked() {
        host().game.getPreferences().edit().putInt("countrate", 3).putBoolean("israted", true).commit();
        open();
        // Passes when no dialog is showing or the latest is an AlertDialog, so only the rate
        // dialog is ruled out; countrate staying at 3 shows the counter is left alone for rated
        // users.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(3, prefs.getInt("countrate", -1));
    }
}
