/*
 * Checks both pickers end to end: from a menu with seeded coins, tapping an open item selects it
 * for free, tapping a locked one buys it at its price when the coins cover it and records it in a
 * JSON list, and a locked one beyond the remaining coins changes nothing. The selection then shows
 * up in a started game as the cannon's first recoil frame or the scene's background texture.
 */
package it.brinolix.ball.blast.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.SharedPreferences;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FileTextureData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import it.brinolix.ball.blast.shooter.core.Assets;

/** Jobs 14 and 15: the cannon and scenery pickers, and what is then played. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    private GameHost host;
    private SharedPreferences prefs;
    private MenuScreen menu;

    /**
     * Seeds coinstotal before building the menu, then taps the named menu button, waits up to 1000
     * ms for the picker and runs three frames before its buttons are used.
     */
    private <T extends Screen> T openPicker(int coins, String button, Class<T> picker) {
        host = new GameHost();
        prefs = host.game.getPreferences();
        prefs.edit().putInt("coinstotal", coins).commit();
        menu = host.menu();
        host.run(2100);
        host.tap(GameHost.find(menu, button));
        T screen = host.runUntil(picker, 1000);
        host.frames(3);
        return screen;
    }

    private GameScreen playFromMenu() {
        assertNotNull(host.runUntil(MenuScreen.class, 3000));
        return host.play(menu);
    }

    @Test
    public void cannonPickerSelectsOpenBuysLockedAtItsPriceAndTheChosenIsPlayed() {
        CannonSelectScreen picker = openPicker(90000, "buttonCannon1", CannonSelectScreen.class);
        host.tap(GameHost.find(picker, "1"));
        assertEquals(1, prefs.getInt("cannon", 0));
        host.tap(GameHost.find(picker, "5"));
        // From 90000, buying cannon 5 leaves 45000, while cannon 1 was selected at no cost.
        assertEquals(45000, prefs.getInt("coinstotal", 0));
        assertEquals(5, prefs.getInt("cannon", 0));
        // cannonopen lists only bought cannons, as JSON objects; cannon 1, selected without
        // buying, is not in it.
        assertEquals("[{\"cannon\":5}]", prefs.getString("cannonopen", ""));
        // Exactly the price, as the lock label gives it, is enough; then less is not.
        host.tap(GameHost.find(picker, "6"));
        assertEquals(0, prefs.getInt("coinstotal", 0));
        assertEquals(6, prefs.getInt("cannon", 0));
        host.tap(GameHost.find(picker, "7"));
        assertEquals(6, prefs.getInt("cannon", 0));
        host.tap(GameHost.find(picker, "buttonOk"));

        GameScreen play = playFromMenu();
        Animation<?> recoil = GameHost.get(GameHost.get(play, "cannon"), "recoilAnimation");
        TextureRegion frame = (TextureRegion) recoil.getKeyFrames()[0];
        TextureRegion cannon6 = Assets.getInstance().getPackAtlas().findRegion("cannon6");
        // Matching region x and y ties the first recoil frame to the atlas region cannon6.
        assertEquals(cannon6.getRegionX(), frame.getRegionX());
        assertEquals(cannon6.getRegionY(), frame.getRegionY());
    }

    @Test
    public void sceneryPickerSelectsOpenBuysLockedAtItsPriceAndTheChosenIsPlayed() {
        SceneryScreen picker = openPicker(100000, "buttonScenary1", SceneryScreen.class);
        host.tap(GameHost.find(picker, "1"));
        assertEquals(1, prefs.getInt("scenary", 0));
        host.tap(GameHost.find(picker, "7"));
        // From 100000, scenery 7 and 8 cost 50000 each, so 9 is refused with no coins left.
        assertEquals(50000, prefs.getInt("coinstotal", 0));
        assertEquals(7, prefs.getInt("scenary", 0));
        assertEquals("[{\"back\":7}]", prefs.getString("scenaryopen", ""));
        host.tap(GameHost.find(picker, "8"));
        assertEquals(0, prefs.getInt("coinstotal", 0));
        assertEquals(8, prefs.getInt("scenary", 0));
        host.tap(GameHost.find(picker, "9"));
        assertEquals(8, prefs.getInt("scenary", 0));
        // Leaves the picker with Back instead of OK; the bought scenery 8 must still be the one
        // played.
        host.back();

        GameScreen play = playFromMenu();
        TextureAtlas scene = GameHost.get(play, "sceneAtlas");
        FileTextureData data = (FileTextureData) scene.findRegion("scenary").getTexture().getTextureData();
        // The scene atlas's scenary region must be loaded from background8.png.
        assertEquals("background8.png", data.getFileHandle().name());
    }
}
