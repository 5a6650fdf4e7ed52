/*
 * Home menu screen. The constructor loads shared assets and the cannon sprite once. show() builds,
 * for each visit, a camera-space batch for the background and cannon and a scene2d stage holding
 * the title, music and sound toggles, a play panel that slides down and a link bar that slides in
 * from the right. render() draws that scene while the state is Active. After the play button sets
 * Loading, it draws only an hourglass and calls showMenu on the second such frame. hide() disposes
 * what show() created, and the preferences keys musicenabled and soundenabled keep the toggle
 * choices across visits.
 */
package it.brinolix.ball.blast.shooter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.GameState;
import it.brinolix.ball.blast.shooter.core.SoundManager;
import it.brinolix.ball.blast.shooter.core.Utils;
import it.brinolix.ball.blast.shooter.widgets.CenteredGroup;
import it.brinolix.ball.blast.shooter.widgets.HitButton;
import it.brinolix.ball.blast.shooter.widgets.TextureButton;

public class HomeScreen extends BaseScreen implements InputProcessor {

    private TextureAtlas atlas;
    private TextureRegion panelRegion;
    private CenteredGroup playPanel;
    private GameState state;
    private Image title;
    private Image hourglass;
    private Stage stage;
    /**
     * Counts frames drawn in the Loading state; show() resets it to zero.
     */
    private int frameCount;
    private Skin skin;

    /**
     * Activity context taken when the screen is built, used to start the link intents and the
     * share call.
     */
    private Context context = ShootGame.getInstance().activity;
    private Texture texture;
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private Sprite cannon;
    /**
     * Holds the musicenabled and soundenabled flags, both defaulting to true when missing.
     */
    private SharedPreferences prefs = ShootGame.getInstance().getPreferences();

    /**
     * Ratios of the stage size to a 720x1280 design layout, used to scale hard-coded positions and
     * sizes.
     */
    private float scaleX;
    private float scaleY;
    private CenteredGroup menuPanel;
    private Assets assets = Assets.getInstance();

    public HomeScreen(Game parent) {
        super(parent);
        // Assets load once here, not in show(), and the music setting is applied from preferences
        // before the first show.
        assets.load();
        skin = assets.getSkin();
        SoundManager.getInstance().setMusicEnabled(prefs.getBoolean("musicenabled", true));
        // The cannon texture lives for the whole screen and is disposed only in dispose(), so the
        // sprite stays valid across hide and show cycles.
        texture = new Texture(Gdx.files.internal("data\\images\\cannonHome.png"));
        cannon = new Sprite(texture);
    }

    @Override
    public void dispose() {

        // menuPanel and playPanel are created in show(), so dispose expects show to have run at
        // least once.
        menuPanel.clearListeners();
        menuPanel.clear();
        playPanel.clear();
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
        // show() builds the stage, the batch and the title and play button textures again on the
        // next visit.
        ((TextureRegionDrawable) title.getDrawable()).getRegion().getTexture().dispose();
        // Looks the play button up by the name set in buildPlayButton; its texture was created
        // there on this visit.
        TextureButton play = playPanel.findActor("buttonStart");
        ((TextureRegionDrawable) play.getStyle().imageUp).getRegion().getTexture().dispose();
        stage.dispose();
        batch.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {
        // The back key opens the game's dialog, and returning false leaves the event unhandled for
        // other processors.
        if (keycode == Input.Keys.BACK) {
            ShootGame.getInstance().showDialogAsync();
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public void pause() {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Loading is entered only from the play button listener.
        if (state == GameState.Loading) {

            batch.begin();
            hourglass.draw(batch, 1f);
            batch.end();
            frameCount++;
            // The first Loading frame makes the count 1 and the second makes it 2 and calls
            // showMenu. Later frames pass 2, so showMenu is requested once per visit.
            if (frameCount == 2) {
                ShootGame.getInstance().showMenu();
            }
        } else if (state == GameState.Active) {
            batch.begin();
            // The camera is centred on the origin, so drawing from minus half the viewport fills
            // the whole screen.
            batch.draw(atlas.findRegion("background"), -camera.viewportWidth/2, -camera.viewportHeight/2, camera.viewportWidth, camera.viewportHeight);
            cannon.draw(batch);
            batch.end();

            stage.act(delta);
            stage.draw();
            // Polls back here because show() catches the back key, which keeps the system from
            // acting on it directly.
            if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
                ShootGame.getInstance().activity.onBackPressed();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {

    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void show() {
        // The camera is 100 units wide and its height follows the aspect ratio: a 1080x1920 screen
        // gives 1920/1080*100 = 177.8 units.
        camera = new OrthographicCamera( 100, (float)Gdx.graphics.getHeight() / (float)Gdx.graphics.getWidth() * 100f);
        camera.update();
        // The cannon is as wide as the view and 1.1 times as tall. With a 177.8 unit view its
        // bottom sits at -88.9 + 110*0.2 = -66.9.
        cannon.setSize( camera.viewportWidth, camera.viewportWidth * 1.1f);
        cannon.setPosition( -camera.viewportWidth/2f, -camera.viewportHeight/2 + cannon.getHeight() * 0.2f);
        // Set to Active on each visit, so coming back after a Loading visit starts in the menu
        // again.
        state = GameState.Active;
        ShootGame.getInstance().setBannerVisible(false);
        ShootGame.getInstance().setPlaceholderVisible(false);
        frameCount = 0;
        // panelRegion must be set before buildPlayButton, which adds it as the panel image.
        panelRegion = skin.getRegion("panelT");
        hourglass = new Image(skin.getRegion("hourGlass"));

        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        // The stage width is the reference width, and its height follows the screen aspect ratio.
        // scaleX and scaleY map a 720x1280 layout, so a 720 reference on a 9:16 screen gives a
        // 720x1280 stage with both scales at 1.
        stage = new Stage(new StretchViewport(assets.getReferenceWidth(), (int)(assets.getReferenceWidth() * ((float)Gdx.graphics.getHeight()/ (float)Gdx.graphics.getWidth()))));
        scaleX = stage.getWidth() / 720f;
        scaleY = stage.getHeight() / 1280f;

        // The hourglass is a tenth of the view height tall and 0.6 of that wide, centred on the
        // origin.
        hourglass.setSize(camera.viewportHeight/10f * 0.6f, camera.viewportHeight/10f);
        hourglass.setPosition(-hourglass.getWidth()/2, -hourglass.getHeight()/2);
        // The stage receives all input while this screen shows.
        Gdx.input.setInputProcessor(stage);
        skin = assets.getSkin();
        // Both builders read stage, scaleX and scaleY, so they must run after those are set.
        buildPlayButton();
        buildBottomButtons();

        // Plays the click sound for any Button whose change event reaches this stage-level
        // listener.
        stage.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                if (actor instanceof Button) {
                    SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);
                }
            }
        });

        // iconSize is a fifteenth of the stage width, and it is multiplied by scaleX and scaleY
        // again. A 720 unit stage gives 48, and at scale 1 the music icon sits at x 48, y 1250.
        float iconSize = stage.getWidth()/15;
        TextureButton musicBox = new TextureButton(skin, "music", iconSize  * scaleX, 1250 * scaleY, iconSize * scaleX, iconSize * scaleY);
        musicBox.setName("checkBoxMusic");
        // The saved state is applied before the listener is added, so restoring it plays no sound
        // and writes nothing.
        musicBox.setChecked(prefs.getBoolean("musicenabled", true));
        musicBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);
                boolean enabled = ((Button) actor).isChecked();
                SoundManager.getInstance().setMusicEnabled(enabled);
                // commit writes the flag synchronously before the listener returns.
                prefs.edit().putBoolean("musicenabled", enabled).commit();

            }
        });
        // Placed 2.5 icon widths from the left, beside the music toggle.
        TextureButton soundBox = new TextureButton(skin, "sound", iconSize * scaleX * 2.5f, 1250 * scaleY, iconSize * scaleX, iconSize * scaleY);
        soundBox.setName("checkBoxSound");
        soundBox.setChecked(prefs.getBoolean("soundenabled", true));
        soundBox.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);
                boolean enabled = ((Button) actor).isChecked();
                SoundManager.getInstance().setSoundEnabled(enabled);
                prefs.edit().putBoolean("soundenabled", enabled).commit();
            }
        });
// A new title texture is loaded on every show(), and hide() disposes it.
this.title = new Image(new TextureRegion(new Texture(Gdx.files.internal("data/images/titolo.png"))));
        // The title is 90% of the stage width with a 3:1 shape, so a 720 unit stage gives 648x216,
        // flush with the top edge.
        this.title.setSize(stage.getWidth() * 9f/10f, stage.getWidth() * 9f / 10f / 3f);
        title.setPosition(stage.getWidth()/2f - title.getWidth()/2f, stage.getHeight() - title.getHeight());
        stage.addActor(title);
        stage.addActor(soundBox);
        stage.addActor(musicBox);
        // Slides the play panel down by a quarter of the stage height plus 0.8 of its height over
        // 2 seconds. A 1280 by 360 layout gives 320 + 288 = 608 units.
        playPanel.addAction(Actions.moveBy(0, -(stage.getHeight() * 1/4f + playPanel.getHeight() * 0.8f), 2f, Interpolation.swingOut));
        // menuPanel starts at stage width plus half its width, and moving left by its full width
        // over 2 seconds leaves it at half the stage width.
        menuPanel.addAction(Actions.moveBy(-menuPanel.getWidth(), 0f, 2f, Interpolation.swingOut));

        stage.addActor(playPanel);
        stage.addActor(menuPanel);

        // Fetched last, but render reads it only after show() returns.
        atlas = assets.getBackgroundAtlas();
        Gdx.input.setCatchKey(Input.Keys.BACK, true);
    }

    private void buildPlayButton() {
        // The panel is 200x360 in design units. Its y is half the stage height plus half its
        // height, above centre before the slide-down.
        float width = 200 * scaleX;
        float height = 360 * scaleY;
        float x = stage.getWidth() / 2;
        float y = stage.getHeight() / 2 + height/2;

        playPanel = new CenteredGroup(x, y, width, height);
        playPanel.addImage(panelRegion);
        TextureRegion region = new TextureRegion(new Texture(Gdx.files.internal("data/images/buttonPlay.png")));
        // The button is offset by -width/2 + 96*scaleX inside the panel and sized from the stage
        // height: a seventh of it wide and a fifteenth tall.
        TextureButton button = new TextureButton(region, region,-width/2 + 192 * scaleX/2, 0, stage.getHeight()/7, stage.getHeight()/15);
        button.setName("buttonStart");
        button.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);
                // Only switches state; render draws the hourglass and triggers showMenu.
                state = GameState.Loading;
            }
        });


        playPanel.addActor(button);
    }

    private void buildBottomButtons() {
        float width = stage.getWidth();
        // The bar height and the square button size are both 8% of the stage height.
        float height = stage.getHeight() * 8 / 100;
        float size = stage.getHeight() * 8 / 100;
        menuPanel = new CenteredGroup(stage.getWidth() + width/2f, 0, width, height);

        // The four buttons sit at -3, -1, +1 and +3 button sizes, symmetric about the bar centre,
        // all raised half a size.
        final HitButton rate = new HitButton(skin, "buttonStars", -size * 3, size/2, size, size);

        rate.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);
                // The worker thread only posts the runnable back, so the intent is started from
                // the libGDX render thread on a later loop.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=it.brinolix.ball.blast.shooter"));
                                context.startActivity(intent);

                            }
                        });
                    }
                }).start();

                // Returning true marks the touch as handled by this button.
                return true;
            }
        });

        final HitButton share = new HitButton(skin, "buttonShare", -size, size/2, size, size);

        share.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                // Calls loadAds with these flags before the system share, and
                                // passes the store link as the shared text.
                                ShootGame.getInstance().loadAds(false, true);
                                Utils.share(context, "Ball Shooter:Ball Bounce Game", "https://play.google.com/store/apps/details?id=it.brinolix.ball.blast.shooter");

                            }
                        });
                    }
                }).start();
                return true;
            }
        });

        final HitButton facebook = new HitButton(skin, "buttonFace", size, size/2, size, size);

        facebook.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://www.facebook.com/SampleStudio"));
                                context.startActivity(intent);

                            }
                        });
                    }
                }).start();
                return true;
            }
        });

        HitButton more = new HitButton(skin, "buttonMore", size * 3, size/2, size, size);

        more.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Gdx.app.postRunnable(new Runnable() {

                            @Override
                            public void run() {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("https://play.google.com/store/search?q=pub:Sample Studio"));
                                context.startActivity(intent);

                            }
                        });
                    }
                }).start();
                return true;
            }
        });

        // All four buttons are children of menuPanel, so its slide-in moves them together.
        menuPanel.addActor(rate);
        menuPanel.addActor(share);
        menuPanel.addActor(facebook);
        menuPanel.addActor(more);
    }

    /**
     * These processor callbacks return false and leave each event unhandled.
     */
    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

}
