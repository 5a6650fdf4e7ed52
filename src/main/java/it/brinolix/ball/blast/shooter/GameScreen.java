/*
 * Runs the play screen of a ball-shooting game built on libGDX and Box2D. Level entries become
 * falling numbered balls; each hit lowers a ball's number, and its last hit either splits it into
 * two balls numbered 1 or 2 or releases coin pieces worth 125 each. The state field (Loading,
 * Active, Paused, Failure, Completed) decides what render() updates and draws each frame. Touch
 * handlers, panel buttons and rewarded-ad callbacks move it between those values. Entries come
 * from a JSON file per level or from random generation, wait in pendingBalls and spawn one per
 * delay. Level, coin total and interstitial count persist in SharedPreferences, and ad callbacks
 * post their game changes back to the render thread.
 */
package it.brinolix.ball.blast.shooter;

import android.content.SharedPreferences;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.ParallelAction;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.GameState;
import it.brinolix.ball.blast.shooter.core.SoundManager;
import it.brinolix.ball.blast.shooter.core.TextActor;
import it.brinolix.ball.blast.shooter.core.Utils;
import it.brinolix.ball.blast.shooter.physics.ArenaBounds;
import it.brinolix.ball.blast.shooter.physics.Ball;
import it.brinolix.ball.blast.shooter.physics.Cannon;
import it.brinolix.ball.blast.shooter.physics.Coin;
import it.brinolix.ball.blast.shooter.physics.ContactHandler;
import it.brinolix.ball.blast.shooter.physics.Projectile;
import it.brinolix.ball.blast.shooter.physics.ScreenToWorld;
import it.brinolix.ball.blast.shooter.physics.CircleSpriteBody;
import it.brinolix.ball.blast.shooter.widgets.AmmoBar;
import it.brinolix.ball.blast.shooter.widgets.CenteredGroup;
import it.brinolix.ball.blast.shooter.widgets.HitButton;
import it.brinolix.ball.blast.shooter.widgets.SizedTextButton;
import it.brinolix.ball.blast.shooter.widgets.SizedWindow;
import it.brinolix.ball.blast.shooter.widgets.StyledLabel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameScreen extends BaseScreen implements InputProcessor {

    //TAGS
    final String counterBallPlayedKey = "counterBallPlayed";
    /**
     * These strings name actors so handlers can fetch them back with findActor. Each panel names
     * its percentage label counterBallPlayedKey. The HUD coin counter and the multiply window's
     * label share counterCoinsKey, and findActor only searches the group it is called on, so the
     * two lookups stay apart.
     */
    final String labelTitleKey = "labelTitle";
    final String buttonBPauseKey = "buttonPaused";
    final String buttonBLevelKey = "buttonLevel";
    final String buttonBRepeatKey = "buttonRepeat";
    final String buttonStartKey = "buttonStart";
    final String counterBreakKey = "counterCoinsBreak";
    final String buttonOkKey = "buttonOk";
    final String counterCoinsPKey = "counterCoinsP";
    final String counterCoinsKey = "counterCoins";
    final String buttonSkipKey = "buttonSkip";
    final String windowsIncreaseCoinKey = "windowsIncreaseCoin";
    final String buttonVideoKey = "buttonVideo";
    //----
    private OrthographicCamera camera;
    /**
     * Created in show() and disposed in hide(), so render() can only run between those two calls.
     */
    private SpriteBatch batch;

    /**
     * stage is camera-sized (60 units wide), but its viewport centres its own camera, so stage
     * coordinates start at the bottom-left while the game camera is centred on 0,0. The HUD and
     * the three sliding panels live here.
     */
    private Stage stage;
    /**
     * Holds only the multiply window, and render() draws it only in the Completed state.
     */
    private Stage popupStage;
    private TextureAtlas sceneAtlas;
    TextureAtlas atlas;
    private BitmapFont font;

    private AndroidApplication activity;
    private GameState state;
    private Game game;
    private Image hourGlassImage;
    /**
     * Milliseconds between spawn checks. Each spawned ball overwrites it with its entry's
     * timeDelay, so the wait after a ball comes from that ball's entry.
     */
    private int spawnDelay = 3000;
    /**
     * Every restart path sets this right after spawning the first ball, so the second ball waits a
     * full delay.
     */
    private long lastSpawnTime;
    private CenteredGroup completedPanel;
    private CenteredGroup failedPanel;
    private CenteredGroup pausedPanel;
    /**
     * Read from the "scenary" preference; it picks both the background atlas and the ballKinds
     * entry.
     */
    private int sceneryIndex;
    /**
     * Both values are passed to every createAnimation call and are set in show() before loadLevel.
     */
    private int circleSize;
    private int ballSubdivisions;
    private World world;
    private Cannon cannon;
    private ArrayList<Ball> balls;
    private ArrayList<Coin> coinPieces;
    private HitButton pauseButton;
    private AmmoBar lifeBar;
    /**
     * Coins earned in the current level, 125 per coin piece collected. loadLevel and the failed
     * panel's repeat button set it back to zero.
     */
    private int pendingCoins = 0;
    private int loadingFrames;
    /**
     * Used as a stack: spawnNextBall reads and removes the last element, so a level file's last
     * entry is the first ball to appear.
     */
    private ArrayList<JSONObject> pendingBalls;
    /**
     * Mirrors the "coinstotal" preference; every change is committed right away.
     */
    private int totalCoins;
    private int coinsBroken;
    private ContactHandler contactHandler;
    private ArrayList<ParticleEffect> effects;
    private Skin skin;
    private SharedPreferences prefs;
    // COSTANTI
    int[] ballKinds = new int[]{2, 1, 2, 2, 2, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 2};
    /**
     * Set from ballKinds on each regular spawn and reused by splitBall, so split children match
     * the kind of regular balls.
     */
    private int ballKind;
    TextureRegion coinRegion;
    /**
     * ballsUsed is ballsTotal minus the entries still pending. It fills lifeBar and gives the
     * percentage on the pause and failure panels.
     */
    private int ballsTotal;
    private int ballsUsed;
    /**
     * Level number to load, read from "openlevel" with 51 when unset. Completion and a rewarded
     * skip raise it and save it.
     */
    private int openLevel;
    private SizedWindow multiplyWindow;
    private TextActor coinCounter;
    private TextActor breakCounter;
    private int interstitialCounter = 0; //conteggi episodi, ogni 3 episodi popup
    /**
     * Counts failures that did not show the skip button. show() and a completed skip reset it to
     * zero.
     */
    private int skipCounter;
    private boolean rewardedAdLoaded;
    private InterstitialAd interstitialAd;
    /**
     * Set by the skip button, so F() advances a level instead of crediting coins. Only that path
     * clears it.
     */
    private boolean skipRequested;

    /**
     * Builds what lasts across visits: the camera, both stages, atlas, skin, the three panels and
     * the ad listeners. show() builds the per-visit world, batch and HUD. skin must be set before
     * the panel builders run, and font is assigned only after them, which is why the multiply
     * window, which needs font, is built in show().
     */
    public GameScreen(Game game) {
        super(game);
        this.game = game;
        activity = ShootGame.getInstance().activity;
        prefs = ShootGame.getInstance().getPreferences();

        //cam stage
        this.camera = new OrthographicCamera(60.0f, 60.0f * ((float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()));
        camera.update();

        // Same size as the camera, for example 60 by 106.67 on a 1080x1920 screen, so HUD sizes
        // taken from stage width and height are in world units.
        this.stage = new Stage(new StretchViewport(60.0f, 60.0f * ((float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth())));
        // Truncated to int, so a fractional height is rounded down.
        int wHeight = (int) (Assets.getInstance().getReferenceWidth() * ((float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()));
        // The popup stage is measured in Assets reference units, with the width set to the
        // reference width and the height scaled by aspect.
        popupStage = new Stage(new StretchViewport(Assets.getInstance().getReferenceWidth(), wHeight));
        // The stage takes input for now; show() hands input to this screen for play.
        Gdx.input.setInputProcessor(stage);

        atlas = Assets.getInstance().getPackAtlas();
        skin = Assets.getInstance().getSkin();



        // The panels are sized from the stage here. show() moves them to their hidden spot on
        // every visit.
        buildFailedHud(this);
        stage.addActor(failedPanel);

        buildCompletedHud(this);
        stage.addActor(completedPanel);

        buildPausedHud(this);
        stage.addActor(pausedPanel);

        font = Assets.getInstance().getFont();

        // Every coin piece made by spawnCoins draws this region.
        coinRegion = atlas.findRegion("coin");


        try {
            // The listener is installed on the Android UI thread. Any exception from posting is
            // caught and ignored, and then no listener is set by this screen.
            ShootGame.getInstance().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShootGame.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {


                        // rewardedAdLoaded is what the skip button and the completed panel's
                        // multiply offer check.
                        @Override
                        public void B0() {
                            rewardedAdLoaded = true;
                        }

                        @Override
                        public void onRewarded(RewardItem rewardItem) {

                        }

                        @Override
                        public void E() {

                        }

                        // Runs when F() is called; the work is posted to the render thread, which
                        // steps the world. Without a skip request it credits the level's coins once
                        // more on top of the amount already added at completion, so they count
                        // twice, then starts the level already unlocked.
                        @Override
                        public void F() {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    rewardedAdLoaded = false;
                                    // Until this runnable runs, state stays Completed or Failure,
                                    // so play does not resume while the video is up.
                                    if (!skipRequested) {
                                        totalCoins += pendingCoins;
                                        prefs.edit().putInt("coinstotal", totalCoins).commit();
                                        SoundManager.getInstance().playMusic();
                                        multiplyWindow.setModal(false);
                                        multiplyWindow.setVisible(false);
                                        // resetWorld must come before loadLevel: it nulls cannon,
                                        // so loadLevel builds a new Cannon and bounds inside the
                                        // fresh world.
                                        resetWorld();
                                        loadLevel();
                                        spawnNextBall();
                                        lastSpawnTime = TimeUtils.millis();
                                        state = GameState.Active;
                                    }
                                    else
                                    {
                                        //jump to next level
                                        SoundManager.getInstance().playMusic();
                                        // A failure never raises openLevel, so this step moves
                                        // past the failed level. Completion raises it on its own.
                                        openLevel++;
                                        prefs.edit().putInt("openlevel", openLevel).commit();
                                        resetWorld();
                                        loadLevel();
                                        spawnNextBall();
                                        lastSpawnTime=TimeUtils.millis();
                                        state = GameState.Active;
                                        skipRequested = false;
                                        // Hides the button and zeroes the counter, so the next
                                        // offer again needs two counted failures.
                                        HitButton skipButton = failedPanel.findActor(buttonSkipKey);
                                        skipButton.setVisible(false);
                                        skipCounter = 0;
                                    }
                                    // Requests the next rewarded ad for both the coin and the skip
                                    // path.
                                    loadRewardedAd();
                                }
                            });
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int errorCode) {
                            rewardedAdLoaded = false;
                        }

                        @Override
                        public void t0() {
                            // Restarts whatever level openLevel names, with no coin credit. Unlike
                            // F() it also hides the placeholder.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    rewardedAdLoaded = false;
                                    //ricarica l' ad
                                    loadRewardedAd();
                                    // reset di sicurezza
                                    multiplyWindow.setModal(false);
                                    multiplyWindow.setVisible(false);
                                    resetWorld();
                                    loadLevel();
                                    spawnNextBall();
                                    lastSpawnTime = TimeUtils.millis();
                                    state = GameState.Active;
                                    ShootGame.getInstance().setPlaceholderVisible(false);
                                }
                            });
                        }

                        @Override
                        public void w0() {

                        }

                        @Override
                        public void x0() {

                        }
                    });
                }
            });

        } catch (Exception e) {

        }


        // Created once here; show() requests an ad for it on each visit.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitialAd.setAdListener((new AdListener() {

            @Override
            public void f() {
                // Builds a fresh AdRequest and loads again on this same object.
                AdRequest request = (new AdRequest.Builder()).build();
                interstitialAd.loadAd(request);
            }

            @Override
            public void onAdFailedToLoad(int i) { }

            @Override
            public void j() {
            }

            @Override
            public void l() {
            }
        }));

    }

    @Override
    public void render(float delta) {
        // Clears to fully transparent black before the background covers the whole view.
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        batch.begin();
        // The camera is centred on the origin, so this rectangle fills the view exactly, for
        // example x from -30 to 30.
        batch.draw(sceneAtlas.findRegion("scenary"), -camera.viewportWidth / 2, -camera.viewportHeight / 2, camera.viewportWidth, camera.viewportHeight);
        batch.end();


        // While loading, only the hourglass, effects and stage are drawn, but the world is still
        // stepped at the end of render().
        if (state == GameState.Loading) {
            batch.begin();
            hourGlassImage.draw(batch, 1);
            batch.end();
            loadingFrames++;
            if (loadingFrames == 2)//pezza per far aspettare due frame di caricamento
            {
                loadingFrames=0;
                state = GameState.Active;
                // The first ball spawns here rather than in show(), and the spawn timer starts
                // after it.
                spawnNextBall();
                lastSpawnTime = TimeUtils.millis();

            }
        }else {

        if (state == GameState.Active) {
            batch.begin();

            // Loops backwards so remove(i) does not shift elements that are still to be visited.
            for (int i = cannon.projectiles.size() - 1; i >= 0; --i) {
                Projectile projectile = cannon.projectiles.get(i);
                projectile.render(batch,delta);
                // The return value is not used; removal below goes only by the alive flag.
                projectile.isOutOfBounds();
                if (!projectile.alive) {
                    projectile.destroy();
                    cannon.projectiles.remove(i);
                }
            }

            // Backwards for the same reason. splitBall appends children at indices above i, so
            // this loop does not visit them in the frame they are made.
            for (int i = balls.size() - 1; i >= 0; --i) {
                Ball ball = balls.get(i);
                ball.render(batch,delta);

                // An invisible ball keeps calling explode() every frame with its body inactive,
                // and leaves the list only once finished is true.
                if (!ball.visible) {
                    ball.explode();
                    ball.body.setActive(false);
                    if (ball.finished) {
                        ball.destroy();
                        balls.remove(i);
                    }
                } else if (ball.hit) {
                    // A hit on a ball with number 1 ends it: coins if it doesn't split, a split
                    // if it does. Any higher number just loses one and clears the hit flag, so
                    // each hit takes off one life.
                    if ((ball.number == 1) & !ball.splits) {
                        // Coins appear at the ball body's position in world units.
                        spawnCoins(ball.body.getPosition());
                        ball.visible = false;
                    } else if ((ball.number == 1) & ball.splits) {
                        splitBall(ball);
                    } else {
                        ball.number--;
                        ball.hit = false;
                    }
                }
            }

            // For example, with timeDelay 3000 a check runs at most once every three seconds, and
            // completion is also tested only then.
            if (TimeUtils.timeSinceMillis(lastSpawnTime) > spawnDelay) {
                lastSpawnTime = TimeUtils.millis();
                // The level completes only when spawnNextBall reports one or no entries left and
                // at most one ball remains. The non-short-circuit & still calls spawnNextBall even
                // when it returns true.
                if (spawnNextBall() & (balls.size() <= 1))
                {
                    state = GameState.Completed; //se tutte le sfere sono state colpite completa il livello

                    // Pauses the cannon and deactivates every ball body, so world steps no longer
                    // move them.
                    cannon.setPaused(true);
                    for (int i = balls.size() - 1; i >= 0; --i) {
                        Ball ball = balls.get(i);
                        ball.body.setActive(false);
                    }
                    // cannon.active goes false here, but state is already Completed, so the
                    // failure branch below does not also fire in this frame.
                    cannon.active = false;
                    breakCounter.setVisible(false);
                    coinCounter.setVisible(false);
                    // Both the panel label and the multiply window show the level's pendingCoins,
                    // for example 375 after three coin pieces.
                    TextActor counterCoinsP = completedPanel.findActor(counterCoinsPKey);
                    counterCoinsP.setText(String.valueOf(pendingCoins));
                    TextActor counterCoins = multiplyWindow.findActor(counterCoinsKey);
                    counterCoins.setText(String.valueOf(pendingCoins));
                    // Completion credits the level's coins once and stores the total right away.
                    // pendingCoins is kept for the multiply window and cleared by the next
                    // loadLevel().
                    totalCoins += pendingCoins;
                    prefs.edit().putInt("coinstotal", totalCoins).commit();

                    // A one-second star effect starts at the cannon; the effects loop below draws
                    // it and disposes it when it completes.
                    StarParticleEffect effect = new StarParticleEffect(new Vector2(cannon.position.x, cannon.position.y), 1.0f, 1000);
                    effect.effect.start();
                    effects.add(effect);

                    // The skip button sits on the failed panel; hiding it here keeps an earlier
                    // offer from reappearing later.
                    HitButton skipButton = failedPanel.findActor(buttonSkipKey);
                    skipButton.setVisible(false);
                    // openLevel is raised and saved at completion, so the Next button, the close
                    // button and the video path all load the following level.
                    openLevel++;
                    prefs.edit().putInt("openlevel", openLevel).commit();

                    // Slides the panel down by 1.5 panel heights in one second. With a stage
                    // height of 106.67 the panel goes from y 120 to 100.
                    ParallelAction action = new SequenceAction();
                    action.addAction(Actions.moveBy(0, -(completedPanel.getHeight() * 1.5f), 1, Interpolation.swingOut));
                    // The panel's buttons live on the stage, so the stage takes input while the
                    // panel is shown.
                    Gdx.input.setInputProcessor(stage);
                    completedPanel.addAction(action);

                    SoundManager.getInstance().pauseMusic();
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.SUCCESS.name(),0.6f);

                    // Each completion adds one, and showAdIfDue saves the count or resets it once
                    // it reaches 3.
                    interstitialCounter++;
                    ShootGame.getInstance().setPlaceholderVisible(true);
                    showAdIfDue();


                }

            }

            // Each coin piece that turns disabled is destroyed and adds 125 to pendingCoins, so
            // three pieces add 375.
            for (int i = coinPieces.size() - 1; i >= 0; --i) {
                CircleSpriteBody coin = coinPieces.get(i);
                coin.render(batch,delta);
                if (!coin.enabled) {
                    coin.destroy();
                    coinPieces.remove(i);
                    pendingCoins += 125;
                    coinsBroken++;
                }
            }
            // Play continues only while the cannon stays active. Pausing also clears active, but
            // render() then runs the Paused branch and never reaches this test.
            if (cannon.active) {
                cannon.updateControls();
                cannon.render(batch,delta, Gdx.input.getX(), Gdx.input.getY());
            } else if (state != GameState.Completed) {
                //SE FALLISCE
                state = GameState.Failure;
                cannon.setPaused(true);
                breakCounter.setVisible(false);
                coinCounter.setVisible(false);
                for (int i = balls.size() - 1; i >= 0; --i) {
                    Ball ball = balls.get(i);
                    ball.body.setActive(false);

                }
                SoundManager.getInstance().pauseMusic();
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.FAILURE.name(),0.6f);
                // Float division, for example 16 balls with 5 used: 6.25 * 5 = 31.25, ceil gives
                // 32 and the label shows "32%". A zero ballsTotal does not throw here.
                float value = (100f / ballsTotal) * ballsUsed;

                TextActor label = failedPanel.findActor(counterBallPlayedKey);
                label.setText(MathUtils.ceil(value) + "%");

                // A two-second ghost effect starts at the cannon and is disposed by the effects
                // loop.
                GhostParticleEffect effect = new GhostParticleEffect(new Vector2(cannon.position.x, cannon.position.y), 0.1f, 2000);
                effect.effect.start();
                effects.add(effect);

                // The skip button needs at least two failures already counted and a loaded
                // rewarded ad (rewardedAdLoaded). Each failure that doesn't show the button raises
                // the count.
                if ((skipCounter>=2) & rewardedAdLoaded)
                {
                    HitButton skipButton = failedPanel.findActor(buttonSkipKey);
                    skipButton.setVisible(true);
                }
                else skipCounter++;

                // The stage takes input again so the failed panel's buttons respond.
                Gdx.input.setInputProcessor(stage);

                ParallelAction action3 = new SequenceAction();
                action3.addAction(Actions.moveBy(0, -(failedPanel.getHeight() * 1.5f), 1, Interpolation.swingOut));
                failedPanel.addAction(action3);

                ShootGame.getInstance().setPlaceholderVisible(true);
            }

            // The pause button and life bar are drawn with the game batch, in camera coordinates.
            pauseButton.draw(batch, 1);
            lifeBar.setFilled(ballsUsed);
            lifeBar.render(batch,delta);
            batch.end();
            // Back is caught through setCatchKey in show(), and it only leaves for the menu during
            // Active play.
            if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
                ShootGame.getInstance().showMenu();
            }
        } else if (state == GameState.Failure) {
            // After a failure, balls and cannon keep drawing frozen behind the panel; no new
            // spawns or hits are handled.
            batch.begin();
            for (int i = balls.size() - 1; i >= 0; --i) {
                Ball ball = balls.get(i);
                ball.render(batch,delta);
            }
            if (cannon != null) cannon.render(batch,delta, Gdx.input.getX(), Gdx.input.getY());
            batch.end();
        } else if (state == GameState.Completed) {
            // The cannon stays drawn, and popupStage is drawn only here, so the multiply window
            // can only be seen after a completion.
            batch.begin();
            if (cannon != null) cannon.render(batch,delta, Gdx.input.getX(), Gdx.input.getY());
            batch.end();
            batch.begin();
            popupStage.act(delta);
            popupStage.draw();
            batch.end();

        } else if (state == GameState.Paused) {
            // While paused, the frozen balls and cannon stay on screen under the pause panel.
            batch.begin();
            for (int i = balls.size() - 1; i >= 0; --i) {
                Ball ball = balls.get(i);
                ball.render(batch,delta);
            }
            if (cannon != null) cannon.render(batch,delta, Gdx.input.getX(), Gdx.input.getY());
            batch.end();
        }
        }


        // The counters refresh every frame in every state, so any credit shows up on the next
        // frame.
        coinCounter.setText(String.valueOf(totalCoins));
        breakCounter.setText(String.valueOf(coinsBroken));


        batch.begin();
        // Effects run in every state. Each effect is updated, drawn, then reset, disposed and
        // removed once it completes; the loop goes backwards so removal is safe.
        for (int i = effects.size() - 1; i >= 0; --i) {
            ParticleEffect effect = effects.get(i);
            effect.update(delta);
            effect.draw(batch, delta);
            if (effect.isComplete()) {
                effect.reset();
                effect.dispose();
                effects.remove(i);
            }
        }

        batch.end();

        batch.begin();
        // The stage is drawn after the game batch and effects, so the HUD and panels sit on top.
        stage.act(delta);
        stage.draw();
        batch.end();

        // The world advances a fixed 1/30 s per frame whatever delta is, with 2 velocity and 2
        // position iterations.
        world.step(1 / 30f, 2, 2);

    }

    /**
     * Spawns the entry at the end of pendingBalls while more than one entry is left, and returns
     * true once one or none remain. It returns false after a spawn and also when an entry fails to
     * parse.
     */
    private boolean spawnNextBall() {
        if (pendingBalls.size() > 1) {
            try {
                // The entry is read now but removed only after its Ball is built. If parsing
                // throws, it stays in the list and the next delay tries it again.
                JSONObject levelInfo = pendingBalls.get(pendingBalls.size() - 1);

                FixtureDef fixtureDef = new FixtureDef();
                fixtureDef.density = 1f;
                fixtureDef.friction = 0f;
                fixtureDef.restitution = 0f; //elasticita'
                fixtureDef.isSensor = false;

                // Needs sceneryIndex from 1 to 16, because ballKinds has 16 entries; any
                // other stored "scenary" value throws here.
                ballKind = ballKinds[sceneryIndex - 1];
                spawnDelay = levelInfo.getInt("timeDelay");

                // The ball starts at y = viewportHeight, above the top edge at viewportHeight / 2,
                // with x taken from randomBallX.
                Ball ball = new Ball(world, camera, fixtureDef, ballKind, randomBallX(), camera.viewportHeight, levelInfo.getInt("dim"), (short) 8, (short) 6);

                // Matches the cannon's y offset used in loadLevel: 70% of the half-height below
                // the centre.
                ball.setRingY(-(camera.viewportHeight / 2) * 0.7f);
                if (ball.size == 1) {
                    // MathUtils.random(int, int) includes both ends, so a size-1 ball gets a
                    // number from 1 to 3 whatever its entry says.
                    ball.number = MathUtils.random(1, 3);
                }
                else
                {
                    // Both ends inclusive; for example minLife 2 and maxLife 16 give a number from
                    // 2 to 16.
                    ball.number = MathUtils.random(levelInfo.getInt("minLife"), levelInfo.getInt("maxLife"));
                }
                // "splits" is set from the level's "div" flag. Such a ball splits on its last hit,
                // while one that doesn't breaks into coins.
                ball.splits = levelInfo.getInt("div") == 1;

                ball.createAnimation(atlas.findRegion("circle"), ballSubdivisions, circleSize);
                balls.add(ball);
                pendingBalls.remove(pendingBalls.size() - 1);
                // With ballsTotal 16, the first spawn leaves 15 entries, so ballsUsed is 1.
                ballsUsed = ballsTotal - pendingBalls.size();
                // Integer half: with 16 entries the bonus ball comes when 8 remain, and with 15
                // when 7 remain. Each level's count passes this value at most once.
                if (pendingBalls.size() == (ballsTotal / 2))
                {
                    spawnBonusBall();
                }
                return false;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        } else return true;
    }

    /**
     * Picks an x outside the view on either side. With width 60, px runs from -54 to -36 and nx
     * from 27 to 54, while the visible range is -30 to 30.
     */
    private float randomBallX() {
        float par = MathUtils.random(0.6f, 0.9f);
        float px = -camera.viewportWidth * par;
        float par2 = MathUtils.random(0.45f, 0.9f);
        float nx = camera.viewportWidth * par2;

        // side is 1 when Utils.isEven is true for a random draw from 1 to 9, and that case returns
        // the left value px.
        int side = (Utils.isEven(MathUtils.random(1, 9)) ? 1 : -1);
        if (side > 0) return px;
        else return nx;

    }

    /**
     * Runs on each visit. It builds a fresh world, batch, lists, HUD and multiply window, loads
     * the level and enters Loading.
     */
    @Override
    public void show() {

        ShootGame.getInstance().setBannerVisible(false);

        // Standard downward gravity in world units; resetWorld builds later worlds with the same
        // settings.
        this.world = new World(new Vector2(0, -9.81f), true);

        contactHandler = new ContactHandler();
        world.setContactListener(contactHandler);

        // During play this screen takes raw input; panel handlers switch to the stage and back.
        Gdx.input.setInputProcessor(this);

        // skipCounter starts at zero on every visit, so the skip offer needs two new failures.
        openLevel = prefs.getInt("openlevel", 51);
        skipCounter = 0;

        batch = new SpriteBatch();
        // The camera never moves, so the projection is set once per batch.
        batch.setProjectionMatrix(camera.combined);

        balls = new ArrayList<Ball>();
        coinPieces = new ArrayList<Coin>();
        effects = new ArrayList<ParticleEffect>();

        // The pause button is square, with its side and its offset from the bottom-left corner
        // both converted from 90 scaled pixels.
        float size = ScreenToWorld.unprojectX(camera, 90 * ShootGame.scaleX);

        float pbx = -camera.viewportWidth / 2 + ScreenToWorld.unprojectX(camera, 90 * ShootGame.scaleX);
        float pby = -camera.viewportHeight / 2 + ScreenToWorld.unprojectX(camera, 90 * ShootGame.scaleX);

        pauseButton = new HitButton(skin, "buttonPause", pbx, pby, size, size);
        pauseButton.setName(buttonBPauseKey);
        pauseButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                breakCounter.setVisible(false);
                coinCounter.setVisible(false);

                state = GameState.Paused;
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
                SoundManager.getInstance().pauseMusic();


                cannon.setPaused(true);
                cannon.active = false;
                for (int i = balls.size() - 1; i >= 0; --i) {
                    Ball ball = balls.get(i);
                    ball.body.setActive(false);

                }
                float value = (100f / ballsTotal) * ballsUsed;

                TextActor label = pausedPanel.findActor(counterBallPlayedKey);
                label.setText(MathUtils.ceil(value) + "%");

                Gdx.input.setInputProcessor(stage);
                ParallelAction action3 = new SequenceAction();
                action3.addAction(Actions.moveBy(0, -(pausedPanel.getHeight() * 1.5f), 1, Interpolation.swingOut));
                pausedPanel.addAction(action3);

                ShootGame.getInstance().setPlaceholderVisible(true);


                return true;
            }
        });

        // lifeBar is built with whatever ballsTotal holds now, zero on the first visit. It must
        // exist before loadLevel, which corrects it with setCapacity.
        lifeBar = new AmmoBar(camera, skin.getRegion("baseLife"), skin.getRegion("yellow"), skin.getRegion("gray"), ballsTotal, -camera.viewportWidth / 6, camera.viewportHeight / 2 * 0.8f, camera.viewportWidth / 3, ScreenToWorld.unprojectX(camera, 30));

        coinCounter = new TextActor(camera, Assets.getInstance(), Color.WHITE);
        coinCounter.setName(counterCoinsKey);
        coinCounter.setStarred(true);
        // Placed at 85% of the stage width and 95% of its height, for example x 51 and y 101.3 on
        // a 60 by 106.67 stage.
        coinCounter.configure(stage.getWidth() * 0.85f, stage.getHeight() * 0.95f, stage.getHeight() * 0.016f, "0");
        stage.addActor(coinCounter);
        breakCounter = new TextActor(camera, Assets.getInstance(), Color.WHITE);
        breakCounter.setName(counterBreakKey);
        breakCounter.configure(stage.getWidth() / 2, stage.getHeight() * 0.96f, stage.getHeight() * 0.016f, "0");

        stage.addActor(breakCounter);
        stage.addActor(pauseButton);

        hourGlassImage = new Image(skin.getRegion("hourGlass"));
        // The height is a fifth of the view and the width 60% of that, for example 21.33 by 12.8,
        // centred on the origin.
        hourGlassImage.setSize(camera.viewportHeight * 2 / 10 * 0.6f, camera.viewportHeight * 2 / 10);
        hourGlassImage.setPosition(-hourGlassImage.getWidth() / 2, -hourGlassImage.getHeight() / 2);


        // An index outside 1 to 16 would throw later, when spawnNextBall reads ballKinds.
        sceneryIndex = prefs.getInt("scenary", 1);
        sceneAtlas = Assets.getInstance().loadLevelBackground(sceneryIndex);
        pendingBalls = new ArrayList<JSONObject>();


        //parametri creazione sfere ( visiva )
        circleSize = 5;
        ballSubdivisions = 3;

        // Must follow the lifeBar and pendingBalls setup, since it uses both.
        loadLevel();

        // Hides each panel above the top edge, at 9/8 of the stage height, for example y 120 on a
        // 106.67 stage.
        failedPanel.setPosition(stage.getWidth() / 2, stage.getHeight() + stage.getHeight() * 1 / 8);
        completedPanel.setPosition(stage.getWidth() / 2, stage.getHeight() + stage.getHeight() * 1 / 8);
        pausedPanel.setPosition(stage.getWidth() / 2, stage.getHeight() + stage.getHeight() * 1 / 8);
        state = GameState.Loading;
        Gdx.input.setCatchKey(Input.Keys.BACK, true);

        // Read after loadLevel; loadLevel does not touch totalCoins.
        totalCoins = prefs.getInt("coinstotal", 0);


        SoundManager.getInstance().playMusic();

        // A new multiply window is built on every visit and added to popupStage.
        buildCoinWindow(this);
        popupStage.addActor(multiplyWindow);
        multiplyWindow.setVisible(false);

        loadRewardedAd();

        // Loaded here so the three-completion count carries over between visits.
        interstitialCounter = prefs.getInt("intesttotal", 0);

        try {
            ShootGame.getInstance().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Requests an interstitial only when both c() and b() return false.
                    if (!interstitialAd.c() && !interstitialAd.b()) {
                        AdRequest request = new AdRequest.Builder().build();
                        interstitialAd.loadAd(request);
                    }
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Builds the cannon and arena bounds when cannon is null, as after resetWorld or clearWorld.
     * It then refills pendingBalls, sets ballsTotal and zeroes the per-level counters.
     */
    private void loadLevel() {

        if (cannon == null) {
            int cannonType = prefs.getInt("cannon", 1);
            cannon = new Cannon(world, camera, cannonType, cannonType, -camera.viewportHeight / 2 * 0.7f + ScreenToWorld.unprojectX(camera, 45), 130, 58.499996f);

            cannon.setDriver(prefs.getInt("prefdriver", 0));
            cannon.active = true;
            cannon.touchingCannon = false;
            cannon.setPaused(false);
            cannon.autoFire = true;

            new ArenaBounds(world, camera);

        }

        // The list is cleared before loading, so a parse failure leaves it empty or partly filled.
        pendingBalls.clear();
        coinsBroken = 0;
        pendingCoins = 0;

        //controllo se il livello supera la difficolta' massima se si genera casualmente
        if (openLevel < 250) {
            JSONArray jsonArray = null;
            try {
                // For example, openLevel 51 reads data/level51.json from internal files. Only
                // JSONException is caught here; an error from readString, such as a missing file,
                // passes on to the caller.
                jsonArray = new JSONArray(Gdx.files.internal("data/level" + String.valueOf(openLevel) + ".json").readString());


                ballsTotal = jsonArray.length();
                lifeBar.setCapacity(ballsTotal);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    pendingBalls.add(jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            loadRandomLevel();
        }

    }

    /**
     * Builds 14 to 18 entries in memory for levels 250 and up. Every entry has div 1, minLife 2
     * and timeDelay 1000, so every ball splits on its last hit.
     */
    private void loadRandomLevel() {
        int mintot = 14;
        int maxtot = 18;
        int totBalls = MathUtils.random(mintot, maxtot);

        int tdelay = 1000;
        JSONArray jsonArray = new JSONArray();
        try {
            // Both ends are inclusive, so when openBall equals totBalls no entry gets dimension 1.
            int openBall = MathUtils.random(0, totBalls);
            int minLife = 4;
            int maxLife = 4;
            for (int i = 0; i < totBalls; i++) {
                int dimension = MathUtils.random(2, 4);
                if (i == openBall) dimension = 1;
                // The dimension-1 entry gets maxLife 4 and the others 16. spawnNextBall still uses
                // 1 to 3 for a ball whose size is 1.
                if (dimension == 1) maxLife = minLife;
                else maxLife = 16;
                JSONObject object = new JSONObject();
                object.put("dim", dimension);
                object.put("div", 1);
                object.put("minLife", 2);
                object.put("maxLife", maxLife);
                object.put("timeDelay", tdelay);
                jsonArray.put(i, object);
            }
            ballsTotal = jsonArray.length();
            lifeBar.setCapacity(ballsTotal);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                pendingBalls.add(jsonObject);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Replaces a ball on its last hit with two balls one size step up, capped at 4, placed left
     * and right of it and pushed sideways. The parent is marked invisible so the render loop
     * explodes and removes it.
     */
    private void splitBall(Ball ball) {
        FixtureDef fixDef = new FixtureDef();
        fixDef.density = 1f;
        fixDef.friction = 0f;
        fixDef.restitution = 0f; //elasticita'
        fixDef.isSensor = false;

        // For example, size 2 gives children of size 3, and size 4 stays 4.
        int cSize = ball.size;
        if (ball.size == 4) cSize = 4;
        else cSize++;

        float r = ball.radius;
        // Only the horizontal velocity's direction is kept. If it is zero, nor() leaves the vector
        // at zero, so the children get no linear impulse.
        Vector2 vX = new Vector2(ball.body.getLinearVelocity().x, 0);
        vX.nor();
        // The impulse is 15 times the parent's mass, so heavier parents push their children
        // harder.
        float fF = ball.body.getMass() * 15;
        vX.scl(fF);


        // Offset by half the radius converted with ScreenToWorld.unprojectX, to the right for this
        // child and to the left for the next.
        Ball ball2 = new Ball(world, camera, fixDef, ballKind, ball.position.x + ScreenToWorld.unprojectX(camera, r / 2), ball.position.y, cSize, (short) 8, (short) 6);

        ball2.setRingY(-(camera.viewportHeight / 2) * 0.7f);
        ball2.number = MathUtils.random(1, 2);

        // This child always moves in the parent's horizontal direction, and its spin direction is
        // random.
        ball2.body.applyLinearImpulse(vX, ball2.body.getWorldCenter(), true);
        int direction = (Utils.isEven(MathUtils.random(1, 9)) ? 1 : -1);
        ball2.body.setAngularVelocity(0f);
        ball2.body.applyAngularImpulse(fF * direction, true);

        ball2.createAnimation(atlas.findRegion("circle"), ballSubdivisions, circleSize);
        balls.add(ball2);

        Ball ball3 = new Ball(world, camera, fixDef, ballKind, ball.position.x - ScreenToWorld.unprojectX(camera, r / 2), ball.position.y, cSize, (short) 8, (short) 6);
        ball3.setRingY(-(camera.viewportHeight / 2) * 0.7f);

        ball3.number = MathUtils.random(1, 2);
        int direction2 = (Utils.isEven(MathUtils.random(1, 9)) ? 1 : -1);
        // scl(-1) reverses vX in place, after ball2 has used it. This child gets the reversed push
        // only when direction2 is positive; otherwise it gets spin only.
        if (direction2 > 0) ball3.body.applyLinearImpulse(vX.scl(-1f), ball3.body.getWorldCenter(), true);
        ball3.body.setAngularVelocity(0f);
        ball3.body.applyAngularImpulse(fF * direction2, true);
        ball3.createAnimation(atlas.findRegion("circle"), ballSubdivisions, circleSize);
        balls.add(ball3);

        ball.visible = false;
    }

    /**
     * Drops up to four coin pieces around a broken ball; render() later credits 125 for each piece
     * that turns disabled.
     */
    private void spawnCoins(Vector2 position) {
        FixtureDef fixDef = new FixtureDef();
        fixDef.density = 3f;
        fixDef.friction = 0.01f;
        fixDef.restitution = 0f; //elasticita'
        fixDef.isSensor = false;

        // Both ends are inclusive, so a break can yield no coins at all.
        int quantity = MathUtils.random(0, 4);

        for (int i = 0; i < quantity; i++) {
            // Offsets are multiples of 5 from -10 to 10 world units on each axis, so pieces may
            // overlap.
            Coin coin = new Coin(world, camera, coinRegion, fixDef, position.x + MathUtils.random(-2, 2) * 5, position.y + MathUtils.random(-2, 2) * 5, 25 * ShootGame.scaleX, (short) 16, (short) 6);
            coinPieces.add(coin);
        }
    }

    @Override
    public void hide() {
        // show() builds the batch again on the next visit.
        batch.dispose();
    }

    /**
     * Ignored while loading; otherwise the cannon and pause button get the release.
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (state == GameState.Loading) return false;
        cannon.updateTouch();
        pauseButton.touchUp();
        return false;
    }

    /**
     * Converts the touch to camera coordinates, centred on the origin, for the pause button hit
     * test, which runs only in Active. The cannon is updated in every other non-loading state too.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (state == GameState.Loading) return false;
        Vector3 touchVector = new Vector3();
        touchVector.set(screenX, screenY, 0);
        camera.unproject(touchVector);
        //checkCollision
        if (state == GameState.Active) {
            if (pauseButton.isTouched(touchVector)) {
                pauseButton.touchDown();
            }
        }

        cannon.updateTouch();
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {

        // The cannon is null between clearWorld or resetWorld and the next loadLevel, so this
        // guard stops a drag in that window from failing.
        if (cannon == null) return false;
        if (cannon.touchingCannon) {
            this.cannon.updateControls();
        }
        return false;
    }


    /**
     * These InputProcessor callbacks do nothing and return false.
     */
    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyDown(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }


    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    /**
     * Builds the failure panel: a strip 1.2 times the stage width and an eighth of its height. For
     * example, on a 60 by 106.67 stage it is 72 by 13.33 with a tsize of 9.33.
     */
    private void buildFailedHud(final GameScreen screen) {

        float amW = stage.getWidth() * 1.2f;
        float amH = stage.getHeight() * 1 / 8;
        float tsize = amH * 0.7f;
        failedPanel = new CenteredGroup(stage.getWidth() / 2, stage.getHeight() + amH, amW, amH);
        TextureRegion rm = new TextureRegion(skin.getRegion("buttonYellow"));
        failedPanel.addImage(rm);

        TextActor label = new TextActor(camera, Assets.getInstance(), Color.BLACK);
        label.configure(0, -tsize / 2, tsize / 5, "%");
        label.setName(counterBallPlayedKey);


        float bW = tsize;
        float bH = tsize;
        // The repeat button sits 0.75 tsize in from the right, for example x 23, and the levels
        // button mirrors it at x -23.
        float buttonRepeatX = stage.getWidth() / 2 - tsize * 3 / 4;
        float buttonRepeatY = -amH / 3 + bH / 2;
        HitButton buttonRepeat = new HitButton(skin, "buttonRepeat", buttonRepeatX, buttonRepeatY, bW, bH);
        buttonRepeat.setName(buttonBRepeatKey);
        buttonRepeat.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ShootGame.getInstance().setPlaceholderVisible(false);
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
                SoundManager.getInstance().playMusic();
                breakCounter.setVisible(true);
                coinCounter.setVisible(true);
                // The level's unbanked coins are dropped, and loadLevel zeroes them again later.
                pendingCoins = 0;
                // The panel slides back up by the same 1.5 heights, then the restart runs.
                // Actions.delay(0, ...) makes the run start right after the move.
                failedPanel.addAction(Actions.sequence(Actions.moveBy(0, amH * 1.5f, 1, Interpolation.swingOut), Actions.delay(0, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        resetWorld();
                        loadLevel();
                        spawnNextBall();
                        lastSpawnTime = TimeUtils.millis();
                        state = GameState.Active;
                        // Input returns to this screen only after the restart, so the slide
                        // animation cannot be interrupted by play input.
                        Gdx.input.setInputProcessor(screen);
                        ShootGame.getInstance().loadAds(true,true);
                    }
                }))));

            }
        });

        TextureRegion rm1Level = new TextureRegion(skin.getRegion("titleFailed"));

        Image image1 = new Image(rm1Level);
        image1.setSize(amW / 4, tsize / 2);
        image1.setPosition(-amW / 8, -tsize / 4);
        image1.setName(labelTitleKey);

        // Leaves for the menu. clearWorld removes the bodies but keeps the world, and show()
        // builds a new one on the next visit.
        HitButton buttonQuitLevel = new HitButton(skin, "buttonLevels", -stage.getWidth() / 2 + tsize * 3 / 4, buttonRepeatY, bW, bH);
        buttonQuitLevel.setName(buttonBLevelKey);
        buttonQuitLevel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clearWorld();
                SoundManager.getInstance().pauseMusic();
                ShootGame.getInstance().setPlaceholderVisible(false);
                ShootGame.getInstance().showMenu();
            }
        });

        float bMS = tsize * 0.8f;

        // Placed one tsize left of the repeat button and drawn at 80% size.
        HitButton buttonSkip = new HitButton(skin, "buttonSkip", stage.getWidth() / 2 - tsize * 3 / 4-tsize,buttonRepeatY,bMS,bMS);
        buttonSkip.setName(buttonSkipKey);
        buttonSkip.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
                ShootGame.getInstance().setPlaceholderVisible(false);
                failedPanel.addAction(Actions.sequence(Actions.moveBy(0, amH * 1.5f, 1, Interpolation.swingOut), Actions.delay(0, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showRewardedAd();
                        Gdx.input.setInputProcessor(screen);
                        // skipRequested is set in this same render-thread step, before any
                        // runnable posted by F() can run.
                        skipRequested = true;
                    }
                }))));
            }
        });
        // It starts hidden; the failure branch in render() reveals it when the skip rules allow.
        buttonSkip.setVisible(false);


        failedPanel.addActor(image1);
        failedPanel.addActor(buttonRepeat);
        failedPanel.addActor(buttonQuitLevel);
        failedPanel.addActor(label);
        failedPanel.addActor(buttonSkip);


    }

    /**
     * Builds the pause panel with the same layout as the failure panel, but with a blue background
     * and no skip button.
     */
    private void buildPausedHud(final GameScreen screen) {

        float amW = stage.getWidth() * 1.2f;
        float amH = stage.getHeight() * 1 / 8;
        float tsize = amH * 0.7f;
        pausedPanel = new CenteredGroup(stage.getWidth() / 2, stage.getHeight() + amH, amW, amH);
        TextureRegion rm = new TextureRegion(skin.getRegion("buttonBlue"));
        pausedPanel.addImage(rm);

        TextureRegion rm1Level = new TextureRegion(skin.getRegion("titlePaused"));

        Image image1 = new Image(rm1Level);
        image1.setSize(amW / 4, tsize / 2);
        image1.setPosition(-amW / 8, -tsize / 4);
        image1.setName(labelTitleKey);


        TextActor label = new TextActor(camera, Assets.getInstance(), Color.BLACK);
        label.configure(0, -tsize / 2, tsize / 5, "%");
        label.setName(counterBallPlayedKey);


        float bW = tsize;
        float bH = tsize;
        float buttonRepeatX = stage.getWidth() / 2 - tsize * 3 / 4;
        float buttonRepeatY = -amH / 3 + bH / 2;
        HitButton buttonRepeat = new HitButton(skin, "buttonRepeat", buttonRepeatX, buttonRepeatY, bW, bH);
        buttonRepeat.setName(buttonBRepeatKey);
        // Despite the repeat key and skin, this button resumes the current level: it restores
        // Active, re-enables the cannon and reactivates every ball body.
        buttonRepeat.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                ShootGame.getInstance().setPlaceholderVisible(false);
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
                breakCounter.setVisible(true);
                coinCounter.setVisible(true);

                SoundManager.getInstance().playMusic();
                pausedPanel.addAction(Actions.sequence(Actions.moveBy(0, amH * 1.5f, 1, Interpolation.swingOut), Actions.delay(0, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        state = GameState.Active;
                        cannon.active = true;
                        Gdx.input.setInputProcessor(screen);
                        cannon.setPaused(false);
                        for (int i = balls.size() - 1; i >= 0; --i) {
                            Ball ball = balls.get(i);
                            ball.body.setActive(true);
                        }
                        ShootGame.getInstance().loadAds(true,true);
                    }
                }))));

            }
        });


        HitButton buttonQuitLevel = new HitButton(skin, "buttonLevels", -stage.getWidth() / 2 + tsize * 3 / 4, buttonRepeatY, bW, bH);
        buttonQuitLevel.setName(buttonBLevelKey);
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
        buttonQuitLevel.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clearWorld();
                ShootGame.getInstance().setPlaceholderVisible(false);
                SoundManager.getInstance().pauseMusic();
                ShootGame.getInstance().showMenu();
            }
        });


        pausedPanel.addActor(buttonRepeat);
        pausedPanel.addActor(buttonQuitLevel);
        pausedPanel.addActor(image1);
        pausedPanel.addActor(label);

    }

    /**
     * Builds the completion panel with levels and next buttons and a starred label for the level's
     * coins.
     */
    private void buildCompletedHud(final GameScreen screen) {

        float amW = stage.getWidth() * 1.2f;
        float amH = stage.getHeight() * 1 / 8;
        float tsize = amH * 0.7f;
        completedPanel = new CenteredGroup(stage.getWidth() / 2, stage.getHeight() + amH, amW, amH);
        TextureRegion rm = new TextureRegion(skin.getRegion("buttonGreen"));
        completedPanel.addImage(rm);

        TextureRegion rm1Level = new TextureRegion(skin.getRegion("titleCompleted"));

        Image image1 = new Image(rm1Level);
        image1.setSize(amW / 4, tsize / 2);
        image1.setPosition(-amW / 8, -tsize / 4);
        image1.setName(labelTitleKey);

        TextActor label = new TextActor(camera, Assets.getInstance(), Color.BLACK);
        label.configure(0, -tsize / 2, tsize / 5, "0");
        label.setStarred(true);
        label.setName(counterCoinsPKey);

        float bW = tsize;
        float bH = tsize;
        float buttonLevelsX = -stage.getWidth() / 2 + tsize * 3 / 4;
        float buttonLevelsY = -amH / 3 + bH / 2;

        HitButton button = new HitButton(skin, "buttonLevels", buttonLevelsX, buttonLevelsY, bW, bH);
        button.setName(buttonBLevelKey);
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                clearWorld();
                SoundManager.getInstance().pauseMusic();
                ShootGame.getInstance().showMenu();
                ShootGame.getInstance().setPlaceholderVisible(false);
            }
        });

        HitButton buttonNext = new HitButton(skin, "buttonNext", stage.getWidth() / 2 - tsize * 3 / 4, buttonLevelsY, bW, bH);
        buttonNext.setName(buttonStartKey);
        // An InputListener that returns true from touchDown, so the stage routes the rest of this
        // touch to it.
        buttonNext.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                breakCounter.setVisible(true);
                coinCounter.setVisible(true);

                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
                ShootGame.getInstance().setPlaceholderVisible(false);
                // Resets the close button's checked state and the video button, so a new visit to
                // the window starts clean.
                SizedTextButton buttonClose = multiplyWindow.findActor(buttonOkKey);
                buttonClose.setChecked(false);
                HitButton video = multiplyWindow.findActor(buttonVideoKey);
                video.touchUp();
                completedPanel.addAction(Actions.sequence(Actions.delay(0, Actions.moveBy(0, amH * 1.5f, 1, Interpolation.swingOut)), Actions.delay(0, Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // With a rewarded ad loaded, input moves to popupStage, which render()
                        // draws only while state is Completed.
                        if (rewardedAdLoaded) // video pronto: offre di moltiplicare le monete
                        {
                            multiplyWindow.setVisible(true);
                            Gdx.input.setInputProcessor(popupStage);
                        } else {
                            // Without an ad, the next level starts at once; openLevel was already
                            // raised at completion.
                            SoundManager.getInstance().playMusic();
                            resetWorld();
                            loadLevel();
                            spawnNextBall();
                            lastSpawnTime = TimeUtils.millis();
                            state = GameState.Active;
                            Gdx.input.setInputProcessor(screen);
                        }
                    }
                }))));

                return true;
            }
        });


        completedPanel.addActor(image1);
        completedPanel.addActor(button);
        completedPanel.addActor(buttonNext);
        completedPanel.addActor(label);

    }

    /**
     * Builds the multiply window at two thirds of the popup width and half its height, centred on
     * popupStage. It holds a title, an "X2" label, the coin label, a video button and a close
     * button.
     */
    private void buildCoinWindow(final GameScreen screen) {

        float amW = popupStage.getWidth() * 2.0f / 3.0f;
        float amH = popupStage.getHeight() * 1 / 2;
        float wB = amH * 1 / 10;
        multiplyWindow = new SizedWindow("", skin, "trasparent", popupStage.getWidth() / 2, popupStage.getHeight() / 2, amW, amH);
        multiplyWindow.setName(windowsIncreaseCoinKey);

        Label.LabelStyle fontStyle = new Label.LabelStyle();
        fontStyle.font = font;
        fontStyle.fontColor = Color.WHITE;
        Label title = new Label("MULTIPLY", fontStyle);
        title.setPosition(amW / 2 - title.getWidth() / 2, amH - title.getHeight() * 2);
        title.setAlignment(Align.center);
        // The close button sits at the top-right corner with a side of a tenth of the window
        // height.
        Actor buttonWClose = new SizedTextButton("X", skin, "circle", amW - wB / 2, amH - wB / 2, wB, wB);
        buttonWClose.setName(buttonOkKey);
        buttonWClose.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
                SoundManager.getInstance().playMusic();
                multiplyWindow.setModal(false);
                multiplyWindow.setVisible(false);
                resetWorld();
                loadLevel();
                spawnNextBall();
                lastSpawnTime = TimeUtils.millis();
                state = GameState.Active;
                Gdx.input.setInputProcessor(screen);

                // Returning false leaves the touch unhandled after the restart.
                return false;
            }

            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                super.touchUp(event, x, y, pointer, button);

            }

        });
        Label.LabelStyle fontStyle1 = new Label.LabelStyle();
        fontStyle1.font = font;
        fontStyle1.fontColor = Color.YELLOW;
        Label img = new StyledLabel("X2", fontStyle1, amW / 2 - amH * 0.2f / 2, amH / 2, amH * 0.2f, amH * 0.2f, Align.center);
        img.setFontScale(2);

        float bW = amH * 0.3f;
        float bH = amH * 0.3f;
        HitButton buttonVideo = new HitButton(skin, "buttonVideo", amW / 2, bH, bW, bH);
        buttonVideo.setName(buttonVideoKey);
        buttonVideo.addListener(new InputListener() {
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
                // The level stays in Completed until F() or t0() restarts it on the render thread.
                showRewardedAd();
                Gdx.input.setInputProcessor(screen);
                return false;
            }
        });

        TextActor coinLabel = new TextActor(camera, Assets.getInstance(), Color.WHITE);
        coinLabel.setName(counterCoinsKey);
        coinLabel.setStarred(true);
        float fSize = wB * 0.8f;
        coinLabel.configure(amW / 2 - fSize / 2, multiplyWindow.getHeight() * 0.75f, fSize, "0");
        // pendingCoins is zero here; the completion branch in render() sets the real value through
        // counterCoinsKey.
        coinLabel.setText(String.valueOf(pendingCoins));

        multiplyWindow.addActor(coinLabel);
        multiplyWindow.addActor(title);
        multiplyWindow.addActor(img);
        multiplyWindow.addActor(buttonVideo);
        multiplyWindow.addActor(buttonWClose);
    }

    /**
     * rewardedAdLoaded is cleared before the show request, so the multiply offer and skip button
     * stay off until B0() sets it again. Ad calls are posted to the Android UI thread, not the
     * render thread.
     */
    private void showRewardedAd() {
        rewardedAdLoaded = false;
        try {
            ShootGame.getInstance().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ShootGame.rewardedVideoAd.v()) {
                        ShootGame.rewardedVideoAd.show();
                    }
                }
            });

        } catch (Exception e) {

        }
    }

    /**
     * Destroys every body, then swaps in a new world that uses the same contact handler. cannon is
     * left null, so the next loadLevel builds a new cannon and new bounds in the new world.
     */
    public void resetWorld() {
        clearWorld();
        cannon = null;
        world.dispose();
        world = new World(new Vector2(0, -9.81f), true);
        world.setContactListener(contactHandler);
    }

    private void clearWorld() {
        Array<Body> bodies = new Array<Body>();
        // getBodies copies the bodies into a separate array, so destroying them while iterating
        // over that copy does not disturb it.
        world.getBodies(bodies);
        Iterator<Body> bodyIter = bodies.iterator();
        while (bodyIter.hasNext()) {
            Body b = bodyIter.next();
            world.destroyBody(b);
        }

        // Particle effects are kept, so one still running finishes after a restart.
        balls.clear();
        coinPieces.clear();
        cannon = null;
    }

    /**
     * For example, a saved count of 2 plus one completion gives 3: the count is reset to 0 and
     * saved, and j() is called on the UI thread if b() returns true. Below 3 the count is only
     * saved.
     */
    public void showAdIfDue() {
        if (interstitialCounter >= 3) {
            interstitialCounter = 0;
            prefs.edit().putInt("intesttotal", interstitialCounter).commit();

            try {
                ShootGame.getInstance().activity.runOnUiThread(new Runnable() {


                    @Override
                    public void run() {
                        if (interstitialAd != null) {
                            if (interstitialAd.b())
                                interstitialAd.j();
                        }
                    }
                });

            } catch (Exception e) {

            }
        } else {
            prefs.edit().putInt("intesttotal", interstitialCounter).commit();
        }
    }

    /**
     * Bonus ball: size 4 and number 5000, so it takes 5000 hits. It doesn't split, so its last
     * hit gives coins instead of a split. The local ballKind hides the field of the same name.
     */
    private void spawnBonusBall() {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = 1f;
        fixtureDef.friction = 0f;
        fixtureDef.restitution = 0f; //elasticita'
        fixtureDef.isSensor = false;

        int ballKind = 3;
        int ballDimension = 4;

        Ball ball = new Ball(world, camera, fixtureDef, ballKind, randomBallX(), camera.viewportHeight, ballDimension, (short) 8, (short) 6);

        ball.setRingY(-(camera.viewportHeight / 2) * 0.7f);
        ball.number = 5000;
        ball.splits = false;

        ball.createAnimation(atlas.findRegion("circle"), ballSubdivisions, circleSize);
        balls.add(ball);
    }

    /**
     * Loads a rewarded ad through rewardedVideoAd on the UI thread, unless rewardedVideoAd.v()
     * returns true.
     */
    private void loadRewardedAd()
    {
        try {
            ShootGame.getInstance().activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ShootGame.rewardedVideoAd.v()) return;
                    ShootGame.rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
                }
            });
        } catch (Exception e) {

        }
    }

}
