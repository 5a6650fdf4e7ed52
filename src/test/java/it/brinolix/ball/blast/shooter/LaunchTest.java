/*
 * Checks the splash screen: after 40 frames it is partway through its fade, it hands over to a
 * home screen with its start button and music box within 5000 ms, and a touch skips it on the next
 * frame.
 */
package it.brinolix.ball.blast.shooter;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Stage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashFadesAndHandsOverToHome() {
        GameHost host = new GameHost();
        host.frame();
        assertTrue(host.game.getScreen() instanceof SplashScreen);
        // Forty frames in, alpha must be strictly between 0 and 1, neither unfaded nor finished.
        host.frames(40);
        float alpha = GameHost.get(host.game.getScreen(), "alpha");
        assertTrue("fading out", alpha < 1f && alpha > 0f);
        HomeScreen home = host.runUntil(HomeScreen.class, 5000);
        assertNotNull(home);
        Stage stage = GameHost.get(home, "stage");
        assertNotNull(stage.getRoot().findActor("buttonStart"));
        assertNotNull(stage.getRoot().findActor("checkBoxMusic"));
    }

    @Test
    public void touchSkipsTheSplash() {
        GameHost host = new GameHost();
        host.frame();
        host.touch(100, 100);
        host.frame();
        assertTrue(host.game.getScreen() instanceof HomeScreen);
    }
}
