/*
 * Plays levels end to end under Robolectric through GameHost. Each test reaches a GameScreen from
 * the menu's PLAY. It then reaches into the screen's private fields by reflection to place, freeze
 * or rig balls, and reads state, coins, panels and preferences. The helpers share host, play and
 * prefs, so start, or a test's own host-then-play sequence, must run before balls, cannon, state
 * or panel is called. Preferences written before play() are in place when the level starts.
 * Failures, completions and pauses go through panel buttons with pressOnPanel's waits.
 */
package it.brinolix.ball.blast.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.MotionEvent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.Array;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import it.brinolix.ball.blast.shooter.core.GameState;
import it.brinolix.ball.blast.shooter.core.TextActor;
import it.brinolix.ball.blast.shooter.physics.Ball;
import it.brinolix.ball.blast.shooter.physics.Cannon;
import it.brinolix.ball.blast.shooter.physics.Coin;
import it.brinolix.ball.blast.shooter.physics.SpriteBody;
import it.brinolix.ball.blast.shooter.physics.CircleSpriteBody;

/** Jobs 10 to 13: play, complete, fail and pause a level, from the menu's PLAY. */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    private GameHost host;
    private GameScreen play;
    private SharedPreferences prefs;

    /**
     * commit writes synchronously, so the value is stored before the level is reached. For
     * example, start("openlevel", 91) plays level 91 instead of the default 51.
     */
    private void start(String key, int value) {
        host = new GameHost();
        prefs = host.game.getPreferences();
        prefs.edit().putInt(key, value).commit();
        play = host.play();
    }

    /**
     * Reads the screen's live list on every call, so sizes reflect spawns and removals made since
     * the last call.
     */
    private ArrayList<Ball> balls() {
        return GameHost.get(play, "balls");
    }

    private Cannon cannon() {
        return GameHost.get(play, "cannon");
    }

    /**
     * Returned as Object and compared with assertSame against GameState constants.
     */
    private Object state() {
        return GameHost.get(play, "state");
    }

    /** Keeps a ball still in the air at a point. */
    private static void hover(Ball ball, float x, float y) {
        // Gravity and velocity are zeroed before the move, so after setTransform the body stays at
        // (x, y) until something pushes it.
        ball.body.setGravityScale(0);
        ball.body.setLinearVelocity(0, 0);
        ball.body.setTransform(x, y, 0);
    }

    /** Level 51 holds two entries: the first ball and, at half the level, the bonus ball. */
    private Ball firstBallOnly() {
        // An inactive Box2D body neither moves nor collides, so only the first ball takes part.
        balls().get(1).body.setActive(false);
        return balls().get(0);
    }

    /** Breaks the level's first ball with its last hit, lets it explode, and lets the next spawn come due. */
    private void clearLevel() {
        Ball ball = firstBallOnly();
        // With number 1, splits off and hit set, the next frame's hit is the last one and breaks
        // the ball without halves.
        ball.number = 1;
        ball.splits = false;
        ball.hit = true;
        long end = System.currentTimeMillis() + 3000;
        // Runs 50 ms at a time until only the disabled bonus ball is left, for at most 3 s. If
        // time runs out, the later assertions on state catch it.
        while (balls().size() > 1 && System.currentTimeMillis() < end) {
            host.run(50);
        }
        // Zeroing lastSpawnTime makes the following frame see the spawn interval as long past.
        GameHost.set(GameScreen.class, play, "lastSpawnTime", 0L);
        host.frame();
    }

    private Group panel(String name) {
        return GameHost.get(play, name);
    }

    private void pressOnPanel(String panel, String button) {
        // The first wait lets the panel settle before the tap. The second lets the button's effect
        // play out before the caller asserts.
        host.run(1100);
        host.tap(panel(panel).findActor(button));
        host.run(1100);
    }

    @Test
    public void levelSpawnsBallsAndTheCannonShootsThemDown() throws Exception {
        host = new GameHost();
        // The key name is used as stored. The level is expected to copy it into the cannon's
        // fireInterval.
        host.game.getPreferences().edit().putFloat("speddfire", 0.1f).commit();
        play = host.play();
        ArrayList<JSONObject> pending = GameHost.get(play, "pendingBalls");
        // The list holds the first ball and the bonus ball; the level's one remaining entry is
        // still pending.
        assertEquals(2, balls().size());
        assertEquals(1, pending.size());
        assertEquals(5000, balls().get(1).number);
        assertEquals(0.1f, cannon().fireInterval, 0f);

        Ball ball = firstBallOnly();
        ball.number = 100;
        // Held 20 units above the cannon, in its line of fire.
        hover(ball, cannon().position.x, cannon().position.y + 20);
        // Baseline of meshes not owned by shots. With 40 meshes and 3 shots the baseline is 37. If
        // 5 shots fly later, 42 meshes are expected.
        int renderers = meshes() - cannon().projectiles.size();
        host.run(1000);
        // The ball took hits but was not broken, since breaking needs its number to reach the last
        // hit.
        assertTrue(ball.number < 100 && ball.number > 1);
        assertTrue(ball.visible);
        // Each shot's renderer goes with it: only the shots still flying hold a mesh.
        assertEquals(renderers + cannon().projectiles.size(), meshes());
    }

    @SuppressWarnings("unchecked")
    private static int meshes() throws Exception {
        Field meshes = Mesh.class.getDeclaredField("meshes");
        meshes.setAccessible(true);
        return ((Map<Application, Array<Mesh>>) meshes.get(null)).get(Gdx.app).size;
    }

    @Test
    public void lastHitBreaksALoneBallIntoCoinsThatCountAndSplitsALandedOne() {
        host = new GameHost();
        play = host.play();
        Ball ball = balls().get(0);
        Ball bonus = balls().get(1);
        // Both are frozen so neither interferes while coins are spawned and collected.
        bonus.body.setActive(false);
        ball.body.setActive(false);
        // The draw that decides how many coins come (0 to 4) is the next one: make it at least one.
        long seed = 0;
        // Tries seeds 1, 2, ... until the first draw of random(0, 4) is nonzero, then reseeds with
        // that seed so the game's next draw repeats it. If seed 1 draws 0 and seed 2 draws 3, seed
        // 2 is set and 3 coins come.
        do {
            MathUtils.random.setSeed(++seed);
        } while (MathUtils.random(0, 4) == 0);
        MathUtils.random.setSeed(seed);
        bonus.number = 1;
        bonus.hit = true;
        host.frame();
        assertFalse(bonus.visible);
        ArrayList<Coin> coins = GameHost.get(play, "coinPieces");
        int count = coins.size();
        assertTrue(count > 0);
        CircleSpriteBody wheel = GameHost.get(cannon(), "leftWheel");
        // Putting every coin on the left wheel makes the cannon collect them within three frames.
        for (Coin coin : coins) {
            coin.body.setTransform(wheel.body.getPosition(), 0);
        }
        host.frames(3);
        assertTrue(coins.isEmpty());
        // 125 pending coins per coin collected: 3 coins give 375.
        assertEquals(125 * count, (int) GameHost.get(play, "pendingCoins"));

        ball.body.setActive(true);
        ball.number = 1;
        ball.splits = true;
        ball.hit = true;
        int size = ball.size;
        host.frame();
        assertFalse(ball.visible);
        Ball half = balls().get(balls().size() - 1);
        // A half is one size larger than its parent, capped at 4: size 3 gives 4, and size 4 stays
        // 4.
        assertEquals(Math.min(size + 1, 4), half.size);
        assertTrue(half.number >= 1 && half.number <= 2);
    }

    @Test
    public void ballLeavingTheGroundBouncesAtTheSpeedOfItsSize() {
        host = new GameHost();
        play = host.play();
        Ball ball = firstBallOnly();
        assertEquals(3, ball.size);
        // Placed low and moving down, so the ball reaches the ground within the 30 frames.
        ball.body.setTransform(-20, -28, 0);
        ball.body.setLinearVelocity(0, -10);
        float speed = 0;
        for (int i = 0; i < 30; i++) {
            host.frame();
            // The largest upward speed seen is the speed just after the ball leaves the ground.
            speed = Math.max(speed, ball.body.getLinearVelocity().y);
        }
        // The rebound is replaced: size 3 leaves the ground at 35 units a second, less one step of
        // gravity at most.
        assertEquals(35f, speed, 0.5f);
    }

    @Test
    public void cannonFollowsADrag() {
        // Value 0 of this key is the drag control, as the test's name and check show.
        start("prefdriver", 0);
        firstBallOnly().body.setActive(false);
        OrthographicCamera camera = GameHost.get(play, "camera");
        float x = cannon().position.x;
        // project gives pixels with y up, while motion takes y down, hence HEIGHT minus y.
        Vector3 at = camera.project(new Vector3(x, cannon().position.y, 0));
        host.motion(MotionEvent.ACTION_DOWN, at.x, GameHost.HEIGHT - at.y);
        host.frame();
        // 60 of the view's 360 pixels are 10 of the camera's 60 units.
        host.motion(MotionEvent.ACTION_MOVE, at.x + 60, GameHost.HEIGHT - at.y);
        host.frames(3);
        assertEquals(x + 10, cannon().position.x, 1f);
    }

    @Test
    public void cannonFollowsATilt() {
        // Value 1 selects tilt control.
        start("prefdriver", 1);
        firstBallOnly().body.setActive(false);
        float x = cannon().position.x;
        // An accelerometer x of 3 is expected to move the cannon by more than a unit toward
        // smaller x within 300 ms.
        host.tilt(3);
        host.run(300);
        assertTrue(cannon().position.x < x - 1);
    }

    @Test
    public void levelFrom250IsGenerated() throws Exception {
        start("openlevel", 260);
        // A generated level holds 14 to 18 entries, and one of them has already spawned as the
        // first ball.
        int total = GameHost.get(play, "ballsTotal");
        assertTrue(total >= 14 && total <= 18);
        ArrayList<JSONObject> pending = GameHost.get(play, "pendingBalls");
        assertEquals(total - 1, pending.size());
        for (JSONObject entry : pending) {
            int dim = entry.getInt("dim");
            assertTrue(dim >= 1 && dim <= 4);
            // Size 1 gets a maximum life of 4; every other size gets 16.
            assertEquals(dim == 1 ? 4 : 16, entry.getInt("maxLife"));
            assertEquals(2, entry.getInt("minLife"));
            assertEquals(1, entry.getInt("div"));
            assertEquals(1000, entry.getInt("timeDelay"));
        }
    }

    @Test
    public void clearedLevelCompletesSavesAndNextStartsTheNext() {
        host = new GameHost();
        prefs = host.game.getPreferences();
        // An interstitial count of 2 makes this completion the third, which shows the interstitial
        // and resets the count to 0.
        prefs.edit().putInt("coinstotal", 1000).putInt("intesttotal", 2).commit();
        play = host.play();
        // The list is spent, but two balls are left.
        GameHost.set(GameScreen.class, play, "lastSpawnTime", 0L);
        // With the list spent but balls still up, the level must stay Active.
        host.frame();
        assertSame(GameState.Active, state());
        GameHost.set(GameScreen.class, play, "pendingCoins", 250);
        clearLevel();
        assertSame(GameState.Completed, state());
        int coins = GameHost.get(play, "pendingCoins");
        // The start total plus the level's coins: with 250 pending, 1250.
        assertEquals(1000 + coins, prefs.getInt("coinstotal", 0));
        // The default level is 51, so completing it unlocks 52.
        assertEquals(52, prefs.getInt("openlevel", 0));
        assertEquals(String.valueOf(coins), GameHost.get(panel("completedPanel").findActor("counterCoinsP"), "text"));
        ArrayList<?> effects = GameHost.get(play, "effects");
        assertTrue(effects.get(0) instanceof StarParticleEffect);
        // The third completion shows the interstitial and starts the count again.
        assertEquals(0, prefs.getInt("intesttotal", -1));

        pressOnPanel("completedPanel", "buttonStart");
        assertSame(GameState.Active, state());
        assertEquals(52, (int) GameHost.get(play, "openLevel"));
        assertEquals(2, balls().size());
        // The next level's coins count from nothing.
        assertEquals(0, (int) GameHost.get(play, "pendingCoins"));
    }

    @Test
    public void withARewardedAdNextOffersTheX2WindowWhoseVideoDoublesAndXKeeps() {
        host = new GameHost();
        prefs = host.game.getPreferences();
        play = host.play();
        // A pause and resume asks for ads again: the loaded rewarded video is told to this level.
        host.pause(play);
        assertSame(GameState.Paused, state());
        pressOnPanel("pausedPanel", "buttonRepeat");
        assertSame(GameState.Active, state());

        GameHost.set(GameScreen.class, play, "pendingCoins", 250);
        clearLevel();
        // Read after the completion credit, so the video must add the same amount once more.
        int before = prefs.getInt("coinstotal", 0);
        int coins = GameHost.get(play, "pendingCoins");
        pressOnPanel("completedPanel", "buttonStart");
        Window window = GameHost.get(play, "multiplyWindow");
        assertTrue(window.isVisible());
        // The star starts where the last glyph of the coin count ends.
        TextActor label = window.findActor("counterCoins");
        float w = (float) GameHost.get(label, "glyphWidth") * (float) GameHost.get(label, "scale");
        String text = GameHost.get(label, "text");
        Actor star = GameHost.get(label, "star");
        // The star's x is the label's x plus half the text's glyph width, plus half a glyph. With
        // text "250" and w = 10, that is x + 15 + 5 = x + 20.
        assertEquals((float) GameHost.get(label, "x") + text.length() * w / 2 + w / 2, star.getX(), 1e-3f);
        host.tap(window.findActor("buttonVideo"));
        host.frame();
        assertFalse(window.isVisible());
        assertSame(GameState.Active, state());
        // Credited once at completion and once more for the video: twice the level's coins.
        assertEquals(before + coins, prefs.getInt("coinstotal", 0));

        GameHost.set(GameScreen.class, play, "pendingCoins", 250);
        clearLevel();
        before = prefs.getInt("coinstotal", 0);
        pressOnPanel("completedPanel", "buttonStart");
        assertTrue(window.isVisible());
        // OK closes the window without a second credit; the level still advances to 53.
        host.tap(window.findActor("buttonOk"));
        assertFalse(window.isVisible());
        assertSame(GameState.Active, state());
        assertEquals(before, prefs.getInt("coinstotal", 0));
        assertEquals(53, prefs.getInt("openlevel", 0));
    }

    /** Drops the level's first ball onto the cannon. */
    private void fail() {
        // Two units above the cannon; three frames are enough for the contact to fail the level.
        firstBallOnly().body.setTransform(cannon().position.x, cannon().position.y + 2, 0);
        host.frames(3);
        assertSame(GameState.Failure, state());
    }

    @Test
    public void ballOnTheCannonFailsTheLevelRepeatRestartsItAndLevelsLeaves() {
        host = new GameHost();
        play = host.play();
        GameHost.set(GameScreen.class, play, "pendingCoins", 250);
        fail();
        assertFalse(cannon().active);
        // Level 51 has two entries and one has been played: 50%.
        assertEquals("50%", GameHost.get(panel("failedPanel").findActor("counterBallPlayed"), "text"));
        ArrayList<?> effects = GameHost.get(play, "effects");
        assertTrue(effects.get(0) instanceof GhostParticleEffect);
        assertFalse(panel("failedPanel").findActor("buttonSkip").isVisible());

        pressOnPanel("failedPanel", "buttonRepeat");
        assertSame(GameState.Active, state());
        // Repeat drops the 250 pending coins set before the failure.
        assertEquals(0, (int) GameHost.get(play, "pendingCoins"));
        assertEquals(51, (int) GameHost.get(play, "openLevel"));
        assertTrue(cannon().active);
        assertEquals(2, balls().size());

        fail();
        pressOnPanel("failedPanel", "buttonLevel");
        assertTrue(host.game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void afterTwoFailuresWithARewardedAdSkipUnlocksTheNextLevel() {
        host = new GameHost();
        prefs = host.game.getPreferences();
        play = host.play();
        Actor skip = panel("failedPanel").findActor("buttonSkip");
        fail();
        // Repeating asks for ads again: the loaded rewarded video is told to this level.
        pressOnPanel("failedPanel", "buttonRepeat");
        fail();
        // Skip stays hidden after the first two failures and shows on the third, after two
        // repeats.
        assertFalse(skip.isVisible());
        pressOnPanel("failedPanel", "buttonRepeat");
        fail();
        assertTrue(skip.isVisible());

        pressOnPanel("failedPanel", "buttonSkip");
        assertSame(GameState.Active, state());
        // Skip both stores 52 and starts it.
        assertEquals(52, prefs.getInt("openlevel", 0));
        assertEquals(52, (int) GameHost.get(play, "openLevel"));
        assertFalse(skip.isVisible());
    }

    @Test
    public void pauseStopsTheLevelResumeGoesOnAndLevelsLeaves() {
        // Level 91 holds three entries: one of three played shows as 34%.
        start("openlevel", 91);
        host.pause(play);
        assertSame(GameState.Paused, state());
        assertFalse(cannon().active);
        for (Ball ball : balls()) {
            // Pausing deactivates every ball body, so the world no longer moves them.
            assertFalse(ball.body.isActive());
        }
        assertEquals("34%", GameHost.get(panel("pausedPanel").findActor("counterBallPlayed"), "text"));
        // The life bar, a third of the 60-unit view, is filled one unit of three.
        assertEquals(20f / 3, (float) GameHost.get(GameHost.get(play, "lifeBar"), "fillWidth"), 1e-4f);

        pressOnPanel("pausedPanel", "buttonRepeat");
        assertSame(GameState.Active, state());
        assertTrue(cannon().active);
        for (Ball ball : balls()) {
            // Resuming reactivates them.
            assertTrue(ball.body.isActive());
        }

        host.pause(play);
        pressOnPanel("pausedPanel", "buttonLevel");
        assertTrue(host.game.getScreen() instanceof MenuScreen);
    }

    @Test
    public void backDuringPlayReturnsToTheMenu() {
        host = new GameHost();
        play = host.play();
        host.back();
        assertTrue(host.game.getScreen() instanceof MenuScreen);
        // Played again, the level still hears of a loaded rewarded video when it asks for ads.
        play = host.play((MenuScreen) host.game.getScreen());
        host.pause(play);
        pressOnPanel("pausedPanel", "buttonRepeat");
        // The flag is read directly from the screen after the repeat's request for ads.
        assertTrue((boolean) GameHost.get(play, "rewardedAdLoaded"));
    }

    @Test
    public void cannonDrawsWithItsBaseSetToAnimateAndAWheelExploding() {
        host = new GameHost();
        play = host.play();
        SpriteBody base = GameHost.get(cannon(), "base");
        CircleSpriteBody wheel = GameHost.get(cannon(), "leftWheel");
        // Neither has an animation or a trail: the base keeps drawing its sprite, the wheel hides.
        base.useAnimation = true;
        // An exploding CircleSpriteBody draws no sprite and only moves a trail when it has one. A
        // wheel without a trail draws nothing.
        wheel.exploding = true;
        host.frames(3);
        // Three frames running without an exception, with the level still Active, is the whole
        // check.
        assertSame(GameState.Active, state());
    }
}
