/*
 * Shows a 4x4 grid of 16 cannons where the player picks the active cannon and spends stars to
 * unlock locked ones. show() rebuilds the stage, batch, preview, star counter and grid on every
 * visit, and hide() disposes them again. Progress lives in SharedPreferences: "cannon" holds the
 * chosen number, "coinstotal" the star balance, and "cannonopen" a JSON array of {"cannon": n}
 * objects for purchased cannons. render() shows an hourglass for two frames before drawing the
 * background and stage. One shared click listener finds the tapped cannon from the button's name.
 */
package it.brinolix.ball.blast.shooter;

import android.content.SharedPreferences;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.BaseDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.GameState;
import it.brinolix.ball.blast.shooter.core.SoundManager;
import it.brinolix.ball.blast.shooter.core.TextActor;
import it.brinolix.ball.blast.shooter.widgets.PagedScrollPane;
import it.brinolix.ball.blast.shooter.widgets.SizedTextButton;
import it.brinolix.ball.blast.shooter.widgets.StyledLabel;
import it.brinolix.ball.blast.shooter.widgets.TextureButton;

public class CannonSelectScreen extends BaseScreen {
    private SpriteBatch batch;
    private OrthographicCamera camera;

    private TextureAtlas atlas;
    private GameState state;

    private Stage stage;

    private float scaleX;
    private float scaleY;
    /**
     * Counts frames drawn in the Loading state; show() resets it so each visit gets its own
     * two-frame hourglass.
     */
    private int loadFrames;

    private Table cannonTable;
    private PagedScrollPane cannonScroll;
    /**
     * Row 0 holds the 16 coloured cannon sprites, one per column, filled by loadCannonRegions().
     */
    private TextureRegion[][] cannonRegions;
    private TextureRegion[][] lockedCannonRegions;
    /**
     * Numbers of unlocked cannons, rebuilt in show() from "cannonopen" with cannon 1 added.
     */
    private ArrayList<Integer> openCannons;
    private Image cannonPreview;
    private TextActor coinCounter;

    private Skin skin;
    private BitmapFont font;

    private Assets assets;
    private SharedPreferences prefs;

    private int selectedCannon;
    /**
     * In-memory copy of "coinstotal", read at the end of show() and written back after each
     * purchase.
     */
    private int coins;
    private int unlockCost = 45000;

    private Image hourglassImage;

    /**
     * Every cannon button shares this listener, so it reads the cannon number from the actor name
     * set in createCannonButton().
     */
    public ClickListener clickListener=new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
            String name=event.getListenerActor().getName();
            selectedCannon = Integer
                    .parseInt(name);
            if (openCannons.contains(selectedCannon)) {
                prefs.edit().putInt(
                        "cannon", selectedCannon).commit();
                // Cannon n uses sprite column 16 - n, so cannon 1 maps to column 15 and cannon 16
                // to column 0.
                BaseDrawable drawable=new TextureRegionDrawable(cannonRegions[0][16 - selectedCannon]);
                drawable.setMinSize(stage.getWidth()/8f, stage.getWidth()/8f);
                cannonPreview.setDrawable(drawable);
            } else {
                // A purchase needs at least the cost, so exactly 45000 buys one.
                if (coins >= unlockCost) {
                    // For example, 50000 stars leave 5000 after a purchase, while 44999 stars skip
                    // this branch and change nothing.
                    coins -= unlockCost;
                    prefs.edit().putInt(
                            "coinstotal", coins).commit();
                    // The new balance is saved first, then the purchase is stored, then the cannon
                    // is added to openCannons so later taps treat it as open.
                    saveCannonPurchase(selectedCannon);
                    openCannons.add(selectedCannon);
                    prefs.edit().putInt(
                            "cannon", selectedCannon).commit();
                    cannonPreview.setDrawable(new TextureRegionDrawable(cannonRegions[0][16 - selectedCannon]));
                    coinCounter.setText(String.valueOf(coins));
                }
            }
        }
    };

    public CannonSelectScreen(Game g) {
        super(g);
        // The camera is 100 units wide, and its height follows the aspect ratio, so 1080x1920
        // gives 177.8. It stays centred on the origin, which the background and hourglass
        // placement rely on.
        camera = new OrthographicCamera(100, (float)
                Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth() * 100);
        camera.update();
        prefs = ShootGame.getInstance().getPreferences();
        assets = Assets.getInstance();
        font = assets.getFont();
        skin = assets.getSkin();

        hourglassImage = new Image(skin.getRegion("hourGlass"));


        // This Back handler only works until show() hands input to the stage. From then on
        // render() polls the Back key itself.
        Gdx.input.setInputProcessor(new InputAdapter() {
            @Override
            public boolean keyUp(int keycode) {
                if (keycode == Input.Keys.BACK) {
                    ShootGame.getInstance().showMenu();
                }
                return false;
            }
        });
    }

    /**
     * Reads the number from each {"cannon": n} entry. If an entry is malformed, it stops and
     * returns the numbers read before it.
     */
    private static ArrayList<Integer> parseOpenCannons(JSONArray jsonArray) {
        ArrayList<Integer> result = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject entry = jsonArray.getJSONObject(i);
                result.add(entry.getInt("cannon"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void loadCannonRegions() {
        TextureRegion blackRegion = assets.getPackAtlas().findRegion(
                "tanksBlack");
        TextureRegion colorRegion = assets.getPackAtlas().findRegion(
                "tanks");
        // Cuts the strip into 16 equal columns in a single row.
        cannonRegions = colorRegion.split(
                colorRegion.getRegionWidth() / 16, colorRegion.getRegionHeight() / 1);
        // The black strip is cut with the colour strip's cell size, so both grids index the same
        // cannon at the same column.
        lockedCannonRegions = blackRegion.split(
                colorRegion.getRegionWidth() / 16, colorRegion.getRegionHeight() / 1);

    }


    /**
     * Appends {"cannon": n} to the stored array and writes it back. If the stored string fails to
     * parse, nothing is saved.
     */
    private void saveCannonPurchase(int cannon) {
        try {
            JSONObject cannonObj;
            JSONArray storedCannons = new JSONArray(prefs.getString("cannonopen", "[]"));
            cannonObj = new JSONObject();
            cannonObj.put("cannon", cannon);
            storedCannons.put(storedCannons.length(), cannonObj);
            prefs.edit().putString("cannonopen", storedCannons.toString()).commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void dispose() {
        // The batch and stage only exist once show() has run, hence the null checks.
        if (batch != null) {
            batch.dispose();
        }
        if (stage != null) {
            stage.dispose();
        }
    }


    @Override
    public void hide() {
        // show() builds the stage and batch again on the next visit.
        dispose();
    }


    /**
     * Needs stage, openCannons and both sprite grids, which show() sets up before building the
     * grid. Open cannons get the coloured sprite and locked ones the black sprite. Both are named
     * with their number for clickListener.
     */
    public TextureButton createCannonButton(int cannon) {
        TextureButton button = null;
        if (openCannons.contains(cannon)) {
            BaseDrawable drawable=new TextureRegionDrawable(cannonRegions[0][16-cannon]);
            drawable.setMinSize(stage.getWidth() / 8f,stage.getWidth()/8f);
            button = new TextureButton(drawable);
            button.setPosition(0, 0);
            button.setSize(10, 10);
            button.setName(Integer.toString(cannon));
        } else {
            BaseDrawable drawable=new TextureRegionDrawable(lockedCannonRegions[0][16-cannon]);
            drawable.setMinSize(stage.getWidth() / 8f,stage.getWidth()/8f);
            button = new TextureButton(drawable);
            button.setPosition(0, 0);
            button.setSize(10, 10);
            button.setName(Integer.toString(cannon));
        }


        button.addListener(clickListener);
        return button;
    }


    @Override
    public void pause() {

    }


    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0x00, 0x00, 0x00, 0x00);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);


        // While loading, only the hourglass is drawn. On the second frame the state switches to
        // Active, so the full screen appears from the third frame on.
        if (state == GameState.Loading) {
            batch.begin();
            hourglassImage.draw(batch,1);
            batch.end();
            loadFrames++;
            if (loadFrames == 2) {
                state = GameState.Active;
            }
        } else if (state == GameState.Active) {


            batch.begin();
            // Covers the whole camera viewport, which spans from minus half to plus half of its
            // size around the origin.
            batch.draw(atlas.findRegion("background"), -camera.viewportWidth / 2,
                    -camera.viewportHeight / 2,
                    camera.viewportWidth, camera.viewportHeight);
            batch.end();
            stage.act(delta);
            stage.draw();
            // Polling is needed here because the stage, not the constructor's adapter, is the
            // input processor now.
            if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
                ShootGame.getInstance().showMenu();
            }
        }


    }


    @Override
    public void resize(int width, int height) {
        // The size is recomputed from Gdx.graphics rather than from the width and height
        // arguments.
        camera.viewportWidth = 100;
        camera.viewportHeight = (float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()
                * 100;
        camera.update();
    }


    @Override
    public void resume() {

    }


    @Override
    public void show() {
        state = GameState.Loading;
        ShootGame.getInstance().setBannerVisible(false);
        loadFrames = 0;
        // The stage width is the reference width, and its height keeps the screen aspect ratio.
        stage = new Stage(new StretchViewport(assets.getReferenceWidth(), (int) (assets.getReferenceWidth() * ((float) Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()))));
        batch = new SpriteBatch();
        batch.setProjectionMatrix(camera.combined);
        // Positions below are written on a 720x1280 design grid and scaled to the stage. For
        // example, a 720-wide stage gives scaleX 1.
        scaleX = stage.getWidth() / 720f;
        scaleY = stage.getHeight() / 1280f;

        // Sized in camera units: a tenth of the viewport high, 0.6 of that wide, and centred on
        // the origin.
        hourglassImage.setSize(camera.viewportHeight/10f*0.6f,camera.viewportHeight/10f);
        hourglassImage.setPosition(-hourglassImage.getWidth()/2,-hourglassImage.getHeight()/2);

        Gdx.input.setInputProcessor(stage);
        skin = assets.getSkin();
        loadCannonRegions();
        cannonPreview = new Image();
        // Falls back to cannon 1 when no choice has been stored.
        cannonPreview.setDrawable(new TextureRegionDrawable((cannonRegions[0][16 - prefs.getInt("cannon", 1)])));
        cannonPreview.setPosition(355 * scaleX - stage.getHeight() * 0.05f / 2, 1090 * scaleY - stage.getHeight() * 0.05f);
        cannonPreview.setSize(stage.getWidth() / 8f, stage.getWidth() / 8f);

        coinCounter = new TextActor(camera, Assets.getInstance(), Color.WHITE);

        coinCounter.setName("counterCoins");
        coinCounter.setStarred(true);
        coinCounter.configure(stage.getWidth() * 0.85f, stage.getHeight() * 0.95f, stage.getHeight() * 0.01f, "0");
        stage.addActor(coinCounter);


        try {
            openCannons = parseOpenCannons(new JSONArray(prefs.getString("cannonopen", "[]")));
            // Cannon 1 is always open without being bought.
            openCannons.add(1);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        cannonTable = new Table();
        stage.addActor(cannonTable);
        stage.addActor(cannonPreview);

        cannonTable.center();
        cannonTable.setBounds(10 * scaleX, 190 * scaleY, 700 * scaleX, 900 * scaleY);
        SizedTextButton closeButton = new SizedTextButton("X", skin, "circle", 710 * scaleX - stage.getHeight() * 0.05f / 2, 1090 * scaleY - stage.getHeight() * 0.05f / 2, stage.getHeight() * 0.05f, stage.getHeight() * 0.05f);
        closeButton.setName("buttonOk");

        closeButton.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(),0.4f);
                ShootGame.getInstance().showMenu();
                return true;
            }
        });
        stage.addActor(closeButton);
        cannonScroll = new PagedScrollPane();
        cannonScroll.setFlingTime(1.5f);

        cannonScroll.setPageSpacing(40f * scaleX);
        // Runs from 1 to 16 across the single page's 4x4 grid. Values must stay within 1..16,
        // because each button indexes sprite column 16 - cannon.
        int currentCannon = 1;

        for (int i = 0; i < 1; i++) {

            Table pageTable = new Table();
            pageTable.background(new TextureRegionDrawable(new TextureRegion(skin.getRegion("backgroundsel"))));
            pageTable.defaults().pad(10, 10, 10, 10);

            for (int row = 0; row < 4; row++) {
                pageTable.row();
                for (int col = 0; col < 4; col++) {
                    pageTable.add(createCannonButton(currentCannon)).width(150f * scaleX).height(150f * scaleY);
                    currentCannon++;
                }
            }

            cannonScroll.addPage(pageTable);
        }

        cannonScroll.layout();

        cannonTable.add(cannonScroll).expand().fill();
        atlas = assets.getBackgroundAtlas();

        Label.LabelStyle ls = new Label.LabelStyle();
        ls.font = font;
        ls.fontColor = Color.WHITE;
        StyledLabel titleLabel = new StyledLabel("CANNONS", ls, stage.getWidth() / 2 - stage.getWidth() / 3f / 2, stage.getHeight() - stage.getHeight() / 10f, stage.getWidth() / 3f, stage.getHeight() / 10f, Align.center);
        stage.addActor(titleLabel);
        ls = new Label.LabelStyle();
        ls.font = font;
        ls.fontColor = Color.ORANGE;

        // The text is built from unlockCost, so the label always matches the price charged in
        // clickListener.
        StyledLabel lockLabel = new StyledLabel(unlockCost + " stars to unlock a cannon", ls, stage.getWidth() / 2 - stage.getWidth() / 3f / 2, stage.getHeight() / 20f, stage.getWidth() / 3f, stage.getHeight() / 10f, Align.center);
        stage.addActor(lockLabel);
        // The stored balance replaces the "0" placeholder the counter was configured with.
        coins = prefs.getInt("coinstotal", 0);
        coinCounter.setText(String.valueOf(coins));


    }

}
