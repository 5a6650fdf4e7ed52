/*
 * Drives the home screen through GameHost and checks what each control does: Play switches the
 * screen state to Loading and hands over to the menu, the music and sound boxes write both the
 * preferences and the SoundManager flags, the four bottom-bar buttons start view, share and search
 * intents, and Back shows the LinksDialog whose buttons open the links from links.json and whose
 * OK exits with status 0 after emptying the asset atlas. Each test builds its own GameHost, and
 * intents are read from the Robolectric shadow of its activity in the order they were started.
 */
package it.brinolix.ball.blast.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.GridLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Group;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;

import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.GameState;
import it.brinolix.ball.blast.shooter.core.SoundManager;
import it.brinolix.ball.blast.shooter.widgets.LinksDialog;

/** Jobs 2 and 3: the home screen and the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs the host for 300 ms and then takes the next started intent; the shadow hands each
     * intent out once, so each call must follow the tap that caused it.
     */
    private Intent started(GameHost host) {
        host.run(300);
        return shadowOf(host.activity).getNextStartedActivity();
    }

    @Test
    public void playShowsTheHourglassAndOpensTheMenu() {
        GameHost host = new GameHost();
        HomeScreen home = host.home();
        // Lets 2100 ms of game time pass before the first tap; the toggle test taps its boxes
        // without this wait.
        host.run(2100);
        host.tap(GameHost.find(home, "buttonStart"));
        // State is checked straight after the tap, before any further frame, so Loading must be
        // set by the tap itself.
        assertSame(GameState.Loading, GameHost.get(home, "state"));
        assertTrue(host.runUntil(MenuScreen.class, 3000) != null);
    }

    @Test
    public void togglesSwitchAndKeepMusicAndSound() {
        GameHost host = new GameHost();
        HomeScreen home = host.home();
        host.tap(GameHost.find(home, "checkBoxMusic"));
        host.tap(GameHost.find(home, "checkBoxSound"));
        // With true as the default, these pass only if false was actually stored.
        assertFalse(host.game.getPreferences().getBoolean("musicenabled", true));
        assertFalse(host.game.getPreferences().getBoolean("soundenabled", true));
        assertFalse(SoundManager.getInstance().musicEnabled);
        assertFalse((Boolean) GameHost.get(SoundManager.getInstance(), "soundEnabled"));
        host.tap(GameHost.find(home, "checkBoxMusic"));
        // The default is now false, so only a stored true passes, showing that a second tap turns
        // music back on.
        assertTrue(host.game.getPreferences().getBoolean("musicenabled", false));
        assertTrue(SoundManager.getInstance().musicEnabled);
    }

    @Test
    public void bottomBarOpensStoreShareSocialAndPublisher() {
        GameHost host = new GameHost();
        HomeScreen home = host.home();
        host.run(2100);
        Group bar = GameHost.get(home, "menuPanel");

        // Children are used by index: 0 store page, 1 share, 2 social page, 3 publisher search;
        // reordering the bar breaks these checks.
        host.tap(bar.getChildren().get(0));
        Intent store = started(host);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=it.brinolix.ball.blast.shooter",
                store.getDataString());

        host.tap(bar.getChildren().get(1));
        Intent chooser = started(host);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser under EXTRA_INTENT, so it is unwrapped
        // before its action and text are checked.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("it.brinolix.ball.blast.shooter"));

        host.tap(bar.getChildren().get(2));
        assertEquals("https://www.facebook.com/SampleStudio", started(host).getDataString());
        host.tap(bar.getChildren().get(3));
        assertEquals("https://play.google.com/store/search?q=pub:Sample Studio", started(host).getDataString());
    }

    @Test
    public void backOpensTheExitDialogWithOneButtonPerLinkAndOkExits() throws Exception {
        GameHost host = new GameHost();
        host.home();
        host.back();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LinksDialog);
        assertTrue(dialog.isShowing());

        // The expected URLs come from the same asset the dialog reads, so the test follows
        // links.json rather than a fixed list.
        JSONArray links = new JSONArray(Gdx.files.internal("data/images/links.json").readString());
        Set<String> urls = new HashSet<>();
        for (int i = 0; i < links.length(); i++) {
            urls.add(links.getJSONObject(i).getString("url"));
        }
        GridLayout grid = dialog.findViewById(R.id.gridContainer);
        // Sets ignore order and duplicates, so the button count is compared on its own first.
        assertEquals(links.length(), grid.getChildCount());
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            grid.getChildAt(i).performClick();
            opened.add(shadowOf(host.activity).getNextStartedActivity().getDataString());
        }
        assertEquals(urls, opened);

        // Swaps in a security manager whose checkExit throws, so System.exit in the OK handler
        // becomes an exception carrying the status instead of ending the JVM; the empty
        // checkPermission lets the old manager be put back in the finally block.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            dialog.findViewById(R.id.OkButton).performClick();
            // Reached only if OK returns without calling System.exit.
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(system);
        }
        assertFalse(dialog.isShowing());
        // An atlas with no textures after OK shows the assets were disposed before the exit call.
        assertEquals(0, Assets.getInstance().getPackAtlas().getTextures().size);
    }
}
