/*
 * Main menu screen. show() builds a scene2d stage with a panel that slides in holding play,
 * cannon, scenery and speed-fire buttons, plus hidden credits, settings, speed-fire and daily-gift
 * windows, and it saves player choices to SharedPreferences. render() draws the background and the
 * stage while state is Active. A button sets nextState and switches state to Loading, and the
 * hourglass is then drawn until ShootGame changes screen on the second Loading frame.
 * Rewarded-video callbacks are registered on the Android UI thread and post runnables back to the
 * render thread, which closes the gift window and may credit coins. hide() disposes the stage and
 * batch, so show() rebuilds everything on each visit.
 */
package it.brinolix.ball.blast.shooter;

import android.content.Intent;
import android.content.SharedPreferences;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.ButtonGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.GameState;
import it.brinolix.ball.blast.shooter.core.SoundManager;
import it.brinolix.ball.blast.shooter.core.SoundManager.SoundEffect;
import it.brinolix.ball.blast.shooter.core.TextActor;
import it.brinolix.ball.blast.shooter.widgets.CenteredGroup;
import it.brinolix.ball.blast.shooter.widgets.HitButton;
import it.brinolix.ball.blast.shooter.widgets.RateDialog;
import it.brinolix.ball.blast.shooter.widgets.SizedTextButton;
import it.brinolix.ball.blast.shooter.widgets.SizedWindow;
import it.brinolix.ball.blast.shooter.widgets.StyledLabel;
import it.brinolix.ball.blast.shooter.widgets.TextureButton;

public class MenuScreen extends BaseScreen {

    /**
     * World units are 100 wide and aspect-scaled in height, centred on the origin. A 1080x1920
     * screen gives 100x177.8, so the background and hourglass are placed at negative half-sizes.
     */
    private final OrthographicCamera camera;
    /**
     * Stage size divided by a 720x1280 layout, used to size and place the settings and info
     * buttons. A 720x1280 stage gives 1.0 for both.
     */
    private float scaleX;
    private float scaleY;
    private Image hourGlass;
    /**
     * Counts frames drawn in the Loading state. show() resets it to 0, so each visit switches
     * screen on the second Loading frame.
     */
    private int frameCount;
    private SpriteBatch batch;
    private Stage stage;
    private int nextState;
    private Texture texture;
    private Skin skin;
    private Assets assets;
    /**
     * Value saved under "speddfire", 0.2 by default. Each paid upgrade lowers it by 0.013 while it
     * is still above 0.07.
     */
    private float speedFire;
    private BitmapFont font;
    private CenteredGroup panel;
    private SizedWindow infoWindow;
    private SizedWindow settingsWindow;
    private SizedWindow speedFireWindow;
    private SizedWindow giftWindow;
    private AndroidApplication activity;
    private TextureAtlas atlas;
    private GameState state;
    private TextureRegion panelRegion;
    public SharedPreferences prefs;
    private StyledLabel levelLabel;
    /**
     * Coins taken from "coinstotal" for each speed-fire upgrade. The same number appears in the
     * window's price label.
     */
    private int speedFireCost = 60000;
    /**
     * Shown as "N %" and saved under "percentspeed". Each upgrade adds 10, so 0 becomes 10, then
     * 20.
     */
    private int speedPercent;
    /**
     * Set only by the listener callback B0. show() opens the gift window only when this is true
     * and the last gift date is before today.
     */
    private boolean rewardedAdLoaded;
    /**
     * Rolled in show() from four fixed amounts. The X button credits it once, and the listener
     * callback F credits twice the amount.
     */
    private int giftCoins;
    private int coinsTotal;
    /**
     * Visit counter kept under "countrate". The constructor increments it and show() uses it to
     * decide when to open the rate dialog.
     */
    private int rateCount;

    public MenuScreen(Game game) {
        super(game);
        // The viewport height is the screen's height/width ratio times 100, so world units keep
        // square pixels on any screen.
        camera = new OrthographicCamera(100.0F,
                (float) Gdx.graphics.getHeight() / Gdx.graphics.getWidth() * 100.0F);
        camera.update();

        activity = ShootGame.getInstance().activity;
        prefs = ShootGame.getInstance().getPreferences();
        assets = Assets.getInstance();
        skin = assets.getSkin();
        font = assets.getFont();

        // The listener is attached inside runOnUiThread, so the ad object is touched on the
        // Android UI thread. Any exception thrown while posting is swallowed and the screen still
        // builds.
        try {
            ShootGame.getInstance().activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ShootGame.rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                        @Override
                        public void B0() {
                            // Runs on the Android UI thread and only sets the flag. The flag is
                            // read on the next show(), so a gift can appear only on a later visit
                            // after a load has succeeded.
                            rewardedAdLoaded = true;
                        }

                        @Override
                        public void onRewarded(RewardItem item) {

                        }

                        @Override
                        public void E() {

                        }

                        @Override
                        public void F() {
                            // On the render thread, which draws the stage: credits twice the
                            // rolled gift amount to the persisted balance, stores it in coinsTotal
                            // and prefs, then requests another load and returns the screen to
                            // Active.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    // With a rolled 350, this adds 700 to the balance stored in
                                    // prefs, which is then written back before the next load is
                                    // requested.
                                    coinsTotal = prefs.getInt("coinstotal", 0) + giftCoins * 2;
                                    prefs.edit().putInt("coinstotal", coinsTotal).commit();
                                    loadRewardedAd();
                                    // Modality is cleared before hiding, so the stage no longer
                                    // keeps input inside the gift window.
                                    giftWindow.setModal(false);
                                    giftWindow.setVisible(false);
                                    state = GameState.Active;
                                }
                            });
                        }

                        @Override
                        public void onRewardedVideoAdFailedToLoad(int i) {
                            // On the render thread: closes the gift window and returns to Active
                            // without crediting any coins.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    giftWindow.setModal(false);
                                    giftWindow.setVisible(false);
                                    state = GameState.Active;
                                }
                            });

                        }

                        @Override
                        public void t0() {
                            // On the render thread: requests another load and closes the gift
                            // window without crediting any coins.
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    loadRewardedAd();
                                    giftWindow.setModal(false);
                                    giftWindow.setVisible(false);
                                    state = GameState.Active;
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

        // Counts constructor runs while the value is at most 4 and "israted" is unset. From 0,
        // repeated runs reach at most 5, and show() resets it to 0 once it reaches 4.
        rateCount = prefs.getInt("countrate", 0);

        if (rateCount <= 4 & !prefs.getBoolean("israted", false)) {
            rateCount++;
            prefs.edit().putInt("countrate", rateCount).commit();
        }

    }

    /**
     * Builds and shows the RateDialog on the Android UI thread, because it runs against the
     * activity. Exceptions while posting are ignored.
     */
    private void openStore() {
        try {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    RateDialog rd = new RateDialog();
                    rd.showRateDialog(activity, "https://play.google.com/store/apps/details?id=com.example.shooter");
                }
            });
        } catch (Exception e) {
        }

    }

    /**
     * Posts to the UI thread and requests a rewarded ad only when the ad object's v() check
     * returns false. The load result comes back through the listener registered in the
     * constructor.
     */
    private void loadRewardedAd() {

        try {
            ShootGame.getInstance().activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {

                    // This guard keeps repeated calls from show() and from the listener callbacks
                    // from starting another load while v() is true.
                    if (!ShootGame.rewardedVideoAd.v()) {
                        ShootGame.rewardedVideoAd.loadAd("ca-app-pub-0000000000000000/0000000000",
                                new AdRequest.Builder().build());
                    }

                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * The panel is 90% of the stage width and 60% of its height, split into five steps. A 720x1280
     * stage gives 648x768 with a step of 153.6. The group starts half a panel above the top edge,
     * and show() slides it down into view.
     */
    private void buildMenu() {

        float width = stage.getWidth() * 0.9f;
        float height = stage.getHeight() * 0.6f;
        float step = height / 5;

        panel = new CenteredGroup(stage.getWidth() / 2, stage.getHeight() + height / 2, width, height);
        panel.addImage(panelRegion);

        // Button y offsets are 2.25, 0.75, -0.75 and -2.25 steps, so play, cannon, scenery and
        // speed sit in four rows 1.5 steps apart.
        SizedTextButton buttonPlay = new SizedTextButton("PLAY", skin, "buttonYellow", 0, step * 2.25f, width, step);
        buttonPlay.setName("buttonPlay");

        buttonPlay.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);

                // nextState selects the target in render(): 1 goes to the game, 2 to the cannons,
                // and 3 to the scenery. Setting state to Loading hands control to the hourglass
                // branch.
                nextState = 1;
                state = GameState.Loading;

            }
        });

        // The cannon, scenery and speed buttons are one step square. Their x positions move from
        // right to centre to left, giving a diagonal layout under the play button.
        TextureButton buttonCannon = new TextureButton(new TextureRegionDrawable(skin.getRegion("cannons")));
        buttonCannon.setPosition(width / 2 - step, step * 0.75f - step / 2);
        buttonCannon.setSize(step, step);

        buttonCannon.setName("buttonCannon" + 1);

        buttonCannon.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                // "typesel" records which picker was chosen, 0 for cannons and 1 for scenery,
                // before the Loading branch switches screen.
                prefs.edit().putInt("typesel", 0).commit();
                nextState = 2;
                state = GameState.Loading;

            }
        });

        TextureButton buttonSceneary = new TextureButton(new TextureRegionDrawable(skin.getRegion("scenary")));
        buttonSceneary.setPosition(-step / 2, -step * 0.75f - step / 2);
        buttonSceneary.setSize(step, step);

        buttonSceneary.setName("buttonScenary" + 1);

        buttonSceneary.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                prefs.edit().putInt("typesel", 1).commit();
                nextState = 3;
                state = GameState.Loading;

            }
        });

        TextureButton buttonSpeed = new TextureButton(new TextureRegionDrawable(skin.getRegion("speed")));
        buttonSpeed.setPosition(-width / 2, -step * 2.25f - step / 2);
        buttonSpeed.setSize(step, step);
        buttonSpeed.setName("buttonSpeedFire" + 1);

        buttonSpeed.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                // Opens the speed-fire window as a modal window, so input stays inside it until
                // its X button clears modality and hides it.
                speedFireWindow.setVisible(true);
                speedFireWindow.setModal(true);
            }
        });

        panel.addActor(buttonCannon);
        panel.addActor(buttonSceneary);
        panel.addActor(buttonPlay);
        panel.addActor(buttonSpeed);
    }

    /**
     * Builds the daily-gift window, centred and sized 2/3 of the stage width by 1/2 of its height.
     * X is placed at the top-right corner, and the counter, title, x2 label and video button sit
     * in the middle. show() decides whether the window is visible.
     */
    private void buildGiftWindow() {

        float width = stage.getWidth() * 2f / 3f;
        float height = stage.getHeight() * 1f / 2f;
        float imageSize = height / 10;

        giftWindow = new SizedWindow("", skin, "trasparent", stage.getWidth() / 2,
                stage.getHeight() / 2, width, height);

        giftWindow.setName("windowsCoinsGift");

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Color.WHITE;

        Label labelTitle = new Label("Today's gift", labelStyle);
        // The label is centred horizontally using its preferred width and placed two label heights
        // below the window top.
        labelTitle.setPosition(width / 2 - labelTitle.getWidth() / 2,
                height - labelTitle.getHeight() * 2);
        labelTitle.setAlignment(Align.center);

        Actor buttonOk = new SizedTextButton("X", skin, "circle", width - imageSize / 2,
                height - imageSize / 2, imageSize, imageSize);
        buttonOk.setName("buttonOk");

        buttonOk.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                giftWindow.setModal(false);
                giftWindow.setVisible(false);

                // Rereads the stored balance, adds the gift once, and saves the current time under
                // "gift". The date check in show() then hides the window for the rest of that
                // calendar day.
                int coins = prefs.getInt("coinstotal", 0);
                coins += giftCoins;
                Calendar now = Calendar.getInstance();

                prefs.edit().putInt("coinstotal", coins).commit();
                prefs.edit().putLong("gift", now.getTimeInMillis()).commit();
                return true;
            }
        });

        Label.LabelStyle x2Style = new Label.LabelStyle();
        x2Style.font = font;
        x2Style.fontColor = Color.YELLOW;

        // The square is 20% of the window height and centred horizontally. setFontScale(2) then
        // doubles the glyph size inside it.
        StyledLabel x2Label = new StyledLabel("X2", x2Style, width / 2 - height * 0.2f / 2,
                height / 2, height * 0.2f, height * 0.2f, Align.center);

        x2Label.setFontScale(2f);

        // The video button is 30% of the window height square. Its listener only plays a sound and
        // hides the window.
        Actor buttonVideo = new HitButton(skin, "buttonVideo", width / 2, height * 0.3f,
                height * 0.3f, height * 0.3f);

        buttonVideo.setName("buttonVideo");

        buttonVideo.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                giftWindow.setModal(false);
                giftWindow.setVisible(false);

                return true;

            }
        });

        TextActor coinCounter = new TextActor(camera, Assets.getInstance(),
                labelStyle.fontColor);
        coinCounter.setName("counterCoins");
        coinCounter.setStarred(true);

        // The counter's size is 40% of the tenth-height unit. A 640-high window gives 64 * 0.4 =
        // 25.6.
        imageSize *= 0.4f;
        coinCounter.configure(width / 2 - imageSize, giftWindow.getHeight() * 0.75f,
                imageSize, "0");
        // giftCoins still holds its previous value when show() calls this builder, so show() sets
        // the text again after rolling a new amount.
        coinCounter.setText(String.valueOf(giftCoins));
        giftWindow.addActor(coinCounter);

        giftWindow.addActor(labelTitle);

        giftWindow.addActor(x2Label);

        giftWindow.addActor(buttonVideo);

        giftWindow.addActor(buttonOk);

    }

    /**
     * Builds the credits window with a centred title, a block of credit text and an OK button. The
     * window is hidden by show() and opened by the info button.
     */
    private void buildInfoWindow() {

        float width = stage.getWidth() * 2f / 3f;
        float height = stage.getHeight() * 1f / 2f;
        float imageSize = height / 10;

        infoWindow = new SizedWindow("", skin, "dialog", stage.getWidth() / 2,
                stage.getHeight() / 2, width, height);

        infoWindow.setName("windowsInf");

        Label.LabelStyle labelStyle = new Label.LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Color.BLACK;

        Label labelTitle = new Label("Credits", labelStyle);
        labelTitle.setPosition(width / 2 - labelTitle.getWidth() / 2,
                height - labelTitle.getHeight() * 2);
        labelTitle.setAlignment(Align.center);

        // The OK button is one tenth of the window height square and sits half its own size above
        // the bottom edge.
        Actor buttonOk = new SizedTextButton("OK", skin, "buttonRed", width / 2,
                imageSize / 2, imageSize, imageSize);
        buttonOk.setName("buttonOk");

        buttonOk.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                infoWindow.setModal(false);
                infoWindow.setVisible(false);
                return true;
            }
        });

        LabelStyle labelStyleCredits = new LabelStyle();
        labelStyleCredits.font = assets.getFont();
        labelStyleCredits.fontColor = Color.BLACK;

        String credits = "Music-Sound:\n";
        credits += "www.freesound.org\n\n";
        credits = credits + "Grafics:\n";
        credits = credits + "www.vecteezy.com\n";
        credits = credits + "http://www.clker.com\n";

        Label labelCredit = new Label(credits, labelStyleCredits);
        labelCredit.setPosition(width / 2 - labelCredit.getWidth() / 2,
                height / 2 - labelCredit.getHeight() / 2);
        labelCredit.setAlignment(Align.center);

        infoWindow.addActor(labelTitle);
        infoWindow.addActor(labelCredit);
        infoWindow.addActor(buttonOk);
    }

    /**
     * Builds the settings window: a tilt/joystick choice, music and sound toggles, an EU-GDPR
     * button shown only when "euarea" is set, and an X close button. Each control writes its value
     * to prefs as soon as it changes.
     */
    private void buildSettingsWindow() {

        float width = stage.getWidth() * 2f / 3f;
        float height = stage.getHeight() * 1f / 2f;
        float imageSize = height / 10;

        settingsWindow = new SizedWindow("", skin, "default", stage.getWidth() / 2,
                stage.getHeight() / 2, width, height);

        settingsWindow.setName("windowsSettings");

        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Color.BLACK;

        Label labelTitle = new Label("Settings", labelStyle);

        labelTitle
                .setPosition(width / 2 - labelTitle.getWidth() / 2, height - labelTitle.getHeight() * 2);
        labelTitle.setAlignment(Align.center);

        Actor buttonEuaPrivacy = new SizedTextButton("EU-GDPR", skin, "buttonRed", width / 2,
                (height * 1f / 5f), width / 2, imageSize);
        buttonEuaPrivacy.setName("buttonEUA");

        buttonEuaPrivacy.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                showConsent();
                return true;
            }
        });

        Actor buttonOk = new SizedTextButton("X", skin, "circle", width - imageSize / 2, height
                - imageSize / 2, imageSize, imageSize);
        buttonOk.setName("buttonOk");

        buttonOk.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);

                settingsWindow.setModal(false);
                settingsWindow.setVisible(false);
                return true;
            }
        });

        // The two check buttons sit at 1/4 and 3/4 of the width near the top, with their icons 1.5
        // times larger just below.
        TextureButton buttonTilt = new TextureButton(skin, "checkButton",
                width * 1f / 4f, height * 4f / 5f - imageSize / 2, imageSize, imageSize);

        buttonTilt.setName("checkTilt");

        Actor tiltImage = new Image(new TextureRegion(skin.getRegion("tilt")));
        tiltImage.setSize(imageSize * 1.5f, imageSize * 1.5f);
        tiltImage.setPosition(width * 1f / 4f - tiltImage.getWidth() / 2, height * 1f / 2f);
        tiltImage.setName("tilt");

        TextureButton buttonJoystick = new TextureButton(skin, "checkButton",
                width * 3f / 4f, height * 4f / 5f - imageSize / 2, imageSize, imageSize);
        buttonJoystick.setName("checkJoystick");

        Actor joystickImage = new Image(new TextureRegion(skin.getRegion("joystick")));
        joystickImage.setSize(imageSize * 1.5f, imageSize * 1.5f);
        joystickImage.setPosition(width * 3f / 4f - joystickImage.getWidth() / 2, height * 1f / 2f);
        joystickImage.setName("joystick");

        // "prefdriver" equal to 1 means tilt. Any other stored value, including the default 0,
        // selects the joystick.
        if (prefs.getInt("prefdriver", 0) == 1) {
            buttonTilt.setChecked(true);
            buttonJoystick.setChecked(false);
        } else {
            buttonTilt.setChecked(false);
            buttonJoystick.setChecked(true);
        }

        // ClickListeners react only to real taps, so the setChecked calls above do not write to
        // prefs or play a sound.
        buttonTilt.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                prefs.edit().putInt("prefdriver", 1).commit();
            }

        });

        buttonJoystick.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                super.clicked(event, x, y);
                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                prefs.edit().putInt("prefdriver", 0).commit();
            }

        });
        // Allowing at most one checked button means tapping tilt unchecks joystick and the
        // reverse. The choice written to prefs therefore matches the button left checked.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.setMaxCheckCount(1);
        buttonGroup.add(buttonTilt);
        buttonGroup.add(buttonJoystick);

        TextureButton musicBox = new TextureButton(skin, "music",
                width * 1f / 4f, height * 2f / 5f, imageSize, imageSize);
        musicBox.setName("checkBoxMusic");
        // The checked state is set before the ChangeListener is added, so building the window does
        // not play a click or write prefs.
        musicBox.setChecked(prefs.getBoolean("musicenabled", true));
        musicBox.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);

                // The ChangeEvent fires after the toggle, so isChecked is the new state. It is
                // applied to SoundManager and then stored under "musicenabled".
                boolean checked = ((Button) actor).isChecked();

                if (checked) {
                    SoundManager.getInstance().setMusicEnabled(true);
                } else {
                    SoundManager.getInstance().setMusicEnabled(false);
                }

                prefs.edit().putBoolean("musicenabled", checked).commit();

            }
        });

        TextureButton soundBox = new TextureButton(skin, "sound",
                width * 3f / 4f, height * 2f / 5f, imageSize, imageSize);
        soundBox.setName("checkBoxSound");
        soundBox.setChecked(prefs.getBoolean("soundenabled", true));
        soundBox.addListener(new ChangeListener() {

            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                boolean checked = ((Button) actor).isChecked();

                if (checked) {
                    SoundManager.getInstance().setSoundEnabled(true);
                } else {
                    SoundManager.getInstance().setSoundEnabled(false);
                }

                prefs.edit().putBoolean("soundenabled", checked).commit();

            }
        });

        settingsWindow.addActor(labelTitle);
        // If "euarea" was never written, the EU-GDPR button is still added because the default is
        // true.
        boolean euArea = prefs.getBoolean("euarea", true);

        if (euArea) {

            settingsWindow.addActor(buttonEuaPrivacy);

        }

        settingsWindow.addActor(soundBox);
        settingsWindow.addActor(musicBox);
        settingsWindow.addActor(buttonJoystick);
        settingsWindow.addActor(buttonTilt);
        settingsWindow.addActor(joystickImage);
        settingsWindow.addActor(tiltImage);
        settingsWindow.addActor(buttonOk);

    }

    /**
     * Builds the speed-fire shop window. The coin counter shows the balance read when the window
     * is built, while the INCREASE handler reads the current balance again on each tap.
     */
    private void buildSpeedFireWindow() {

        float width = stage.getWidth() * 2f / 3f;
        float height = stage.getHeight() * 1f / 2f;
        int coins = prefs.getInt("coinstotal", 0);

        float imageSize = height / 10;

        speedFireWindow = new SizedWindow("", skin, "default", stage.getWidth() / 2,
                stage.getHeight() / 2, width, height);

        speedFireWindow.setName("windowsSpeedFire");

        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Color.BLACK;

        Label labelTitle = new Label("Speed Fire", labelStyle);

        labelTitle.setPosition(width / 2 - labelTitle.getWidth() / 2, height - labelTitle.getHeight()
                * 2);
        labelTitle.setAlignment(Align.center);

        Actor buttonOk = new SizedTextButton("X", skin, "circle", width - imageSize / 2, height
                - imageSize / 2, imageSize, imageSize);
        buttonOk.setName("buttonOk");

        buttonOk.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                speedFireWindow.setModal(false);
                speedFireWindow.setVisible(false);
                return true;
            }
        });

        LabelStyle labelStyleSF = new LabelStyle();
        labelStyleSF.font = font;
        labelStyleSF.fontColor = Color.BLACK;

        // Shows the percentage loaded in show() at twice the font size, right-aligned in a
        // one-unit square at the window centre.
        StyledLabel speedPercentLabel = new StyledLabel(speedPercent + " %", labelStyleSF, width / 2, height / 2, imageSize, imageSize, Align.right);

        speedPercentLabel.setFontScale(2F);

        Actor buttonAdd = new SizedTextButton("INCREASE", skin, "buttonRed", width / 2, imageSize, imageSize * 3, imageSize);
        buttonAdd.setName("buttonincrease");

        buttonAdd.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);

                // read the current balance so every upgrade is paid for
                int currentCoins = prefs.getInt("coinstotal", 0);
                // Both conditions are evaluated and must hold. With speedFire 0.2 and 75000 coins,
                // a tap leaves 0.187, 10 % and 15000 coins, and the next tap does nothing because
                // 15000 is below 60000.
                boolean canIncrease = (speedFire > 0.07) & (currentCoins >= speedFireCost);
                if (canIncrease) {
                    speedFire = speedFire - 0.013f;
                    speedPercent = speedPercent + 10;

                    speedPercentLabel.setText(speedPercent + " %");
                    // The same "speddfire" key is read in show(), so the upgraded value survives
                    // later visits.
                    prefs.edit().putFloat("speddfire", speedFire).commit();
                    prefs.edit().putInt("percentspeed", speedPercent).commit();
                    prefs.edit().putInt("coinstotal", currentCoins - speedFireCost).commit();
                }

                return true;
            }
        });

        Label.LabelStyle coinStyle = new Label.LabelStyle();
        coinStyle.font = font;
        coinStyle.fontColor = Color.WHITE;

        Label speedCoinLabel = new Label(speedFireCost + " stars to increase speed fire", coinStyle);

        speedCoinLabel.setPosition(width / 2 - speedCoinLabel.getWidth() / 2,
                imageSize * 2);
        speedCoinLabel.setAlignment(Align.center);

        TextActor coinCounter = new TextActor(camera, Assets.getInstance(),
                coinStyle.fontColor);
        coinCounter.setName("counterCoins");
        coinCounter.setStarred(true);
        // The counter is placed near the top-right, at 80% of the window width and 85% of its
        // height, with a size of one sixth of the tenth-height unit.
        coinCounter.configure(speedFireWindow.getWidth() * 0.8f, speedFireWindow.getHeight() * 0.85f, imageSize / 6, "0");
        coinCounter.setText(String.valueOf(coins));
        speedFireWindow.addActor(coinCounter);

        speedFireWindow.addActor(labelTitle);

        speedFireWindow.addActor(speedPercentLabel);

        speedFireWindow.addActor(speedCoinLabel);
        speedFireWindow.addActor(buttonAdd);
        speedFireWindow.addActor(buttonOk);

    }

    /**
     * Starts a new thread whose only task is to post a runnable to the render thread. That
     * runnable starts ConsentActivity from the activity.
     */
    private void showConsent() {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(activity, ConsentActivity.class);
                        activity.startActivity(intent);
                    }
                });
            }
        });
        t.start();

    }

    /**
     * Clears the panel's children and disposes each resource that is not null. The shared skin,
     * font and atlas from Assets are left alone.
     */
    @Override
    public void dispose() {

        panel.clear();

        if (batch != null) {
            batch.dispose();
        }
        if (stage != null) {
            stage.dispose();
        }

        if (texture != null) {
            texture.dispose();
        }

    }

    @Override
    public void hide() {
        // show() builds the panel, stage and batch again on the next visit.
        dispose();
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {

        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // In Loading the stage is neither drawn nor updated, so buttons cannot fire again while
        // the screen switch is pending.
        if (state == GameState.Loading) {

            //render loading
            batch.begin();
            hourGlass.draw(batch, 1);
            batch.end();
            frameCount++;

            // The first Loading frame only draws the hourglass, so it is on screen before the
            // slower switch on the second frame. The equality test means later frames do not
            // repeat the switch.
            if (frameCount == 2) { //render 2 frame in Loading state then load screen
                switch (nextState) {
                    case 1:
                        ShootGame.getInstance().showGame();
                        break;
                    case 2:
                        ShootGame.getInstance().showCannonSelect();
                        break;
                    case 3:
                        ShootGame.getInstance().showScenery();
                        break;

                }
            }

        } else if (state == GameState.Active) {

            //render scenery
            batch.begin();
            // The background region covers the whole camera viewport, from minus half to plus half
            // in each axis, because the camera is centred on the origin.
            batch.draw(atlas.findRegion("background"),
                    -camera.viewportWidth / 2, -camera.viewportHeight / 2,
                    camera.viewportWidth, camera.viewportHeight);
            batch.end();

            //render ui
            stage.act(delta);
            stage.draw();

            // The BACK key reaches here because show() catches it. Without that, Android would
            // close the activity instead of returning to the home screen.
            if (Gdx.input.isKeyJustPressed(Keys.BACK)) {
                ShootGame.getInstance().showHome();
            }

        }

    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void resume() {
    }

    /**
     * Resets state and frameCount, loads saved values, creates the batch and stage, and then
     * builds every window before placing them. The gift roll, the date check and the rate prompt
     * run last, after the gift window exists.
     */
    @Override
    public void show() {
        state = GameState.Active;
        // Saved levels are offset by 50. The default 51 is shown as "Level 1" by the text built
        // below.
        int level = prefs.getInt("openlevel", 51);
        speedFire = prefs.getFloat("speddfire", 0.2f);
        speedPercent = prefs.getInt("percentspeed", 0);

        frameCount = 0;

        panelRegion = skin.getRegion("panelT");

        TextureRegion region = skin.getRegion("hourGlass");
        hourGlass = new Image(region);

        batch = new SpriteBatch();
        // The batch uses the centred world camera rather than the stage viewport, so the hourglass
        // and background are drawn in 100-unit world coordinates.
        batch.setProjectionMatrix(camera.combined);

        // The stage width is the reference width, and the stage height scales it by the screen
        // aspect ratio, truncated. For example, a reference of 720 on a 1080x1920 screen gives
        // 720x1280.
        float w = assets.getReferenceWidth();
        float h = (int) (assets.getReferenceWidth() * ((float) Gdx.graphics.getHeight() / Gdx.graphics
                .getWidth()));

        StretchViewport stv = new StretchViewport(w, h);

        stage = new Stage(stv);

        scaleX = stage.getWidth() / 720f;
        scaleY = stage.getHeight() / 1280f;

        // The hourglass is one tenth of the viewport height tall and 0.6 of that wide. For 177.8
        // units that is 17.78 by 10.67, centred on the origin.
        hourGlass.setSize(camera.viewportHeight / 10 * 0.6f,
                camera.viewportHeight / 10);
        hourGlass.setPosition(-hourGlass.getWidth() / 2,
                -hourGlass.getHeight() / 2);

        // The stage receives all touch input, so every button and window listener depends on this
        // call.
        Gdx.input.setInputProcessor(stage);

        skin = assets.getSkin();
        LabelStyle labelStyle = new LabelStyle();
        labelStyle.font = font;
        labelStyle.fontColor = Color.WHITE;

        buildMenu();
        buildInfoWindow();
        buildSettingsWindow();
        buildSpeedFireWindow();
        buildGiftWindow();
        String textLevel = "Level " + (level - 50);

        float xLevel = stage.getWidth() / 2 - (stage.getWidth() / 3) / 2;
        float levelW = stage.getWidth() / 3;
        float levelH = stage.getHeight() / 10;
        levelLabel = new StyledLabel(textLevel, labelStyle, xLevel, 0, levelW, levelH, Align.center);

        // On a 720-wide stage with a scaleX of 1, the settings button starts at x 864 and moves
        // left 288 to 576. The info button starts at 756 and moves left 72 to 684, so both slide
        // in from off screen.
        Actor buttonSettings = new HitButton(skin, "buttonSettings", stage.getWidth()
                + (72f * 2f * scaleX), 72f * scaleY, 72f * scaleX, 72f * scaleY);
        buttonSettings.setName("buttonSettings");

        float moveX = -(72f * scaleX) * 4;
        buttonSettings.addAction(Actions.moveBy(moveX, 0, 2f,
                Interpolation.swingOut));

        buttonSettings.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                settingsWindow.setVisible(true);
                settingsWindow.setModal(true);
            }
        });

        Actor buttonInfo = new HitButton(skin, "buttonInf", stage.getWidth() + (72f * scaleX) / 2,
                72f * scaleY, 72f * scaleX, 72f * scaleY);
        buttonInfo.setName("buttonInf");

        buttonInfo.addAction(Actions.moveBy(-72f * scaleX, 0, 2f, Interpolation.swingOut));

        buttonInfo.addListener(new InputListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

                SoundManager.getInstance().playSound(SoundEffect.CLICK.name(), 0.4f);
                infoWindow.setVisible(true);
                infoWindow.setModal(true);
                return true;
            }
        });

        stage.addActor(levelLabel);

        // The panel starts at the stage height plus half the panel height and moves down by half
        // the stage plus half the panel. With 1280 and 768 it goes from 1664 to 640, the stage
        // centre.
        panel.addAction(Actions.moveBy(0, -(stage.getHeight() / 2 + panel.getHeight() / 2), 2f,
                Interpolation.swingOut));

        stage.addActor(panel);

        stage.addActor(buttonSettings);
        stage.addActor(buttonInfo);

        // The windows are added after the panel and buttons, so they draw above them. The gift
        // window's visibility is set by the date check below.
        settingsWindow.setVisible(false);
        infoWindow.setVisible(false);
        stage.addActor(infoWindow);
        stage.addActor(settingsWindow);
        stage.addActor(speedFireWindow);
        speedFireWindow.setVisible(false);
        stage.addActor(giftWindow);

        atlas = assets.getBackgroundAtlas();

        Gdx.input.setCatchKey(Keys.BACK, true);

        // MathUtils.random with ints includes both bounds, so indices 0 to 3 each pick one of the
        // four amounts.
        int pick = MathUtils.random(0, 3);
        int[] giftAmounts = new int[]{250, 450, 350, 500};
        giftCoins = giftAmounts[pick];

        // The counter was built with the previous giftCoins, so it is updated here to show the new
        // roll.
        TextActor coinCounter = giftWindow.findActor("counterCoins");
        coinCounter.setText(String.valueOf(giftCoins));

        String d = "dd/MM/yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(d);

        Date today = null;
        Date gift = null;

        // Both timestamps are formatted to day precision and parsed back, which drops the time of
        // day. The comparison below therefore works on calendar dates.
        Calendar cal = Calendar.getInstance();
        String todayText = sdf.format(cal.getTime());

        // With no saved gift the default 0 gives the epoch date. That date is before today, so a
        // first visit is eligible for a gift.
        cal.setTimeInMillis(prefs.getLong("gift", 0));

        String giftText = sdf.format(cal.getTime());

        try {
            today = sdf.parse(todayText);
            gift = sdf.parse(giftText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A gift collected yesterday evening gives yesterday's date, before today, so the window
        // opens. One collected earlier today gives the same date, so it stays hidden.
        boolean giftLate = gift.before(today);
        if (giftLate & rewardedAdLoaded) {
            giftWindow.setVisible(true);
        } else {
            giftWindow.setVisible(false);
        }

        ShootGame.getInstance().setBannerVisible(true);
        // coinsTotal is cached here; the credit path for twice the gift rereads the stored balance.
        coinsTotal = prefs.getInt("coinstotal", 0);

        // Requests a rewarded ad on each visit. When it loads, the callback sets rewardedAdLoaded
        // for the gift check on a later show().
        loadRewardedAd();

        rateCount = prefs.getInt("countrate", 0);

        // With the constructor counting up to 5, the dialog opens on the visit where "countrate"
        // has reached 4. The count is then reset to 0 and starts again until "israted" is set.
        if (rateCount >= 4 & !prefs.getBoolean("israted", false)) {
            openStore();
            prefs.edit().putInt("countrate", 0).commit();
        }


    }

}
