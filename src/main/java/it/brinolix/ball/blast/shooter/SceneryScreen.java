/*
 * Runs the screen where the player picks a background scenery or buys one with stars. Scenery
 * images come from cutting a single atlas strip into 16 cells, one per button in a 4x4 grid on a
 * paged scroll pane. Unlocked ids and the chosen scenery are kept in shared preferences:
 * "scenaryopen" holds a JSON array of {"back": id} objects, "scenary" the current id and
 * "coinstotal" the balance. show() rebuilds the stage on each visit and hide() disposes it.
 * render() draws a loading image for two frames before it draws the stage.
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
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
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

public class SceneryScreen extends BaseScreen {

	private Stage stage;
	private SpriteBatch batch;

	private TextureAtlas atlas;
	private Table sceneryTable;
	private OrthographicCamera camera;

	private Skin skin;
	private BitmapFont font;
	private Image preview;
	private Image loadingImage;

	/**
	 * One-based scenery id, also the button name; texture arrays are indexed with id-1.
	 */
	private int selectedScenery;

	private float scaleX;
	private float scaleY;

	private int coins;
	private TextActor coinCounter;

	private int frameCount;
	private SharedPreferences prefs;

	/**
	 * Ids read from "scenaryopen" plus id 1, grown in memory when a scenery is bought so buttons
	 * and clicks agree without re-reading preferences.
	 */
	private ArrayList<Integer> unlockedIds;

	/**
	 * Row 0 holds the 16 cells cut from the "backs" region; lockedTextures holds the matching
	 * cells of "backsblack".
	 */
	private TextureRegion[][] sceneryTextures;
	private TextureRegion[][] lockedTextures;


	private int unlockCost = 50000;

	private PagedScrollPane scroller;

	/**
	 * Scroll offset saved on each click and restored in show(), so a reused screen reopens at the
	 * same page.
	 */
	private float scrollX;

	private GameState state;
	private Assets assets;


	public SceneryScreen(Game game) {
		super(game);

		// World units are 100 wide with height kept in screen proportion, e.g. 1080x1920 gives
		// 100x177.78; render() and the loading image use these units.
		camera = new OrthographicCamera(100, 100f
				* (Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth()));
		camera.update();

		prefs = ShootGame.getInstance().getPreferences();

		assets = Assets.getInstance();
		font = assets.getFont();
		skin = assets.getSkin();

		loadingImage = new Image(skin.getRegion("hourGlass"));

		// Lets the back key return to the menu until show() hands input to the stage.
		Gdx.input.setInputProcessor(new InputAdapter() {
			public boolean keyUp(int keycode) {
				if (keycode == Input.Keys.BACK) {
					ShootGame.getInstance().showMenu();
				}
				return false;
			}
		});

	}

	/**
	 * Turns stored {"back": id} objects into ids; if an element is malformed, the ids read before
	 * it are still returned.
	 */
	private static ArrayList<Integer> parseBackIds(JSONArray backs) {

		ArrayList<Integer> idsBacks = new ArrayList<Integer>();
		try {

			for (int i = 0; i < backs.length(); i++) {
				JSONObject jsonObject = backs.getJSONObject(i);
				idsBacks.add(jsonObject.getInt("back"));

			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return idsBacks;

	}

	/**
	 * Cells are one sixteenth of the colour strip's width, e.g. a 1600-pixel strip gives 100-pixel
	 * cells, indices 0 to 15 for ids 1 to 16.
	 */
	private void loadTextures() {

		TextureRegion lockedRegion = assets.getPackAtlas().findRegion("backsblack");
		TextureRegion colorRegion = assets.getPackAtlas().findRegion("backs");
		sceneryTextures = colorRegion.split(colorRegion.getRegionWidth() / 16,
				colorRegion.getRegionHeight() / 1);

		// The locked strip is cut with the colour strip's sizes so both arrays line up cell by
		// cell.
		lockedTextures = lockedRegion.split(colorRegion.getRegionWidth() / 16,
				colorRegion.getRegionHeight() / 1);

	}

	public ClickListener sceneryClickListener = new ClickListener() {
		public void clicked(InputEvent event, float x, float y) {

			SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);

			String name = event.getListenerActor().getName();
			// Stored before anything else so the next show() can restore the page.
			scrollX = scroller.getScrollX();

			selectedScenery = Integer.parseInt(name);
			// An unlocked id only becomes the current scenery; a locked one is bought first, and
			// nothing happens when the balance is too low.
			if (unlockedIds.contains(selectedScenery)) {

				prefs.edit().putInt("scenary", selectedScenery).commit();

				preview.setDrawable(new TextureRegionDrawable(sceneryTextures[0][selectedScenery-1]));

			} else {
				// The balance must be at least unlockCost, so exactly 50000 buys one.
				if (coins >= unlockCost) {

					// The reduced balance is written before the unlock, then memory, the counter
					// and the selection follow the stored values.
					prefs.edit().putInt("coinstotal", coins - unlockCost)
							.commit();
					unlockScenery(selectedScenery);
					coins -= unlockCost;
					unlockedIds.add(selectedScenery);
					coinCounter.setText(String.valueOf(coins));
					prefs.edit().putInt("scenary", selectedScenery).commit();

					preview.setDrawable(new TextureRegionDrawable(sceneryTextures[0][selectedScenery-1]));

				}
			}

		}
	};

	/**
	 * Appends {"back": id} at the end of the stored array, in the same shape parseBackIds reads
	 * back.
	 */
	private void unlockScenery(int selectedScenery) {
		try {
			JSONArray backOpen = new JSONArray(prefs.getString("scenaryopen",
					"[]"));
			JSONObject openBack = new JSONObject();
			openBack.put("back", selectedScenery);
			backOpen.put(backOpen.length(), openBack);
			prefs.edit().putString("scenaryopen", backOpen.toString()).commit();

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	@Override
	public void dispose() {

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
	 * Shows the colour cell for unlocked ids and the dark cell for locked ones; the name carries
	 * the id back to the click listener.
	 */
	public TextureButton createSceneryButton(final int id) {

		TextureButton button;

		if (unlockedIds.contains(Integer.valueOf(id))) {
			TextureRegionDrawable drawable = new TextureRegionDrawable(sceneryTextures[0][id-1]);

			// An eighth of the stage width as minimum size, e.g. 90 units on a 720-wide stage.
			drawable.setMinSize(stage.getWidth() / 8, stage.getWidth() / 8);
			button = new TextureButton(drawable);
			button.setPosition(0, 0);
			button.setSize(10, 10);
			button.setName(Integer.toString(id));

		} else {
			TextureRegionDrawable drawable = new TextureRegionDrawable(lockedTextures[0][id-1]);
			drawable.setMinSize(stage.getWidth() / 8, stage.getWidth() / 8);
			button = new TextureButton(drawable);
			button.setPosition(0, 0);
			button.setSize(10, 10);
			button.setName(Integer.toString(id));

		}

		button.addListener(sceneryClickListener);
		return button;

	}

	@Override
	public void pause() {

	}

	@Override
	public void render(float delta) {

		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// frameCount counts from 0 after show(), so the loading image is drawn on two frames
		// before the state turns Active.
		if (state == GameState.Loading) {
			
			batch.begin();

			loadingImage.draw(batch, 1.0f);

			batch.end();

			frameCount++;

			// show the loading image for a couple of frames before the stage
			if (frameCount == 2) {
				state = GameState.Active;

			}
		} else if (state == GameState.Active) {

			batch.begin();
			// Drawn from minus half the viewport so it fills a camera view centred on the origin.
			batch.draw(atlas.findRegion("background"), -camera.viewportWidth / 2f,
					-camera.viewportHeight / 2f, camera.viewportWidth, camera.viewportHeight);
			batch.end();

			stage.act(delta);
			stage.draw();

			if (Gdx.input.isKeyJustPressed(Input.Keys.BACK)) {
				ShootGame.getInstance().showMenu();
			}

		}

	}

	@Override
	public void resize(int width, int height) {
		// Recomputes the world height from the new screen ratio while keeping the width at 100.
		camera.viewportWidth = 100;
		camera.viewportHeight = 100f
				* (Gdx.graphics.getHeight() / (float) Gdx.graphics.getWidth());
		camera.update();

	}

	@Override
	public void resume() {

	}

	@Override
	public void show() {
		state = GameState.Loading;
		ShootGame.getInstance().setBannerVisible(false);
		frameCount = 0;

		// Stage width is the reference width and its height follows the screen ratio, so layout
		// units stay in proportion.
		stage = new Stage(new StretchViewport(assets.getReferenceWidth(), (int)(assets.getReferenceWidth()*((float)Gdx.graphics.getHeight()/Gdx.graphics.getWidth()))));
		batch = new SpriteBatch();

		batch.setProjectionMatrix(camera.combined);

		// Factors from a 720x1280 design layout, e.g. a 360-wide stage gives 0.5 and turns 700
		// into 350.
		scaleX = stage.getWidth() / 720f;
		scaleY = stage.getHeight() / 1280f;

		// Loading image is a tenth of the world height, 0.6 as wide, and centred on the origin.
		loadingImage.setSize(camera.viewportHeight / 10f * 0.6f, camera.viewportHeight / 10f);
		loadingImage.setPosition(-loadingImage.getWidth() / 2f, - loadingImage.getHeight() / 2f);

		Gdx.input.setInputProcessor(stage);

		skin = assets.getSkin();

		loadTextures();

		preview = new Image();
		// With no "scenary" stored the preview shows id 1, index 0.
		preview.setDrawable(new TextureRegionDrawable(sceneryTextures[0][prefs.getInt("scenary", 1)-1]));
		preview.setPosition(scaleX * 355 - stage.getHeight() * 0.05f / 2.0f,
				scaleY * 1090 - stage.getHeight() * 0.05f);

		preview.setSize(stage.getWidth() / 8, stage.getWidth() / 8);

		coinCounter = new TextActor(camera, Assets.getInstance(), Color.WHITE);
		coinCounter.setName("counterCoins");
		coinCounter.setStarred(true);
		// Starts at "0" and gets the real balance at the end of show().
		coinCounter.configure(stage.getWidth() * 0.85f,
				stage.getHeight() * 0.95f, stage.getHeight() * 0.01f, "" + 0);
		stage.addActor(coinCounter);


		try {
			JSONArray unlocked = new JSONArray(prefs.getString("scenaryopen",
					"[]"));

			// the first scenery is always available
			unlockedIds = parseBackIds(unlocked);
			unlockedIds.add(Integer.valueOf(1));

		} catch (JSONException e) {

			e.printStackTrace();
		}

		sceneryTable = new Table();
		stage.addActor(sceneryTable);

		stage.addActor(preview);

		sceneryTable.center();

		sceneryTable.setBounds(scaleX * 10f, scaleY * 190f, scaleX * 700, scaleY * 900);

		Button buttonOk = new SizedTextButton("X", skin, "circle", scaleX * 710 - stage.getHeight()
				* 0.05f / 2.0f, scaleY * 1090 - stage.getHeight()
				* 0.05f / 2.0f, stage.getHeight() * 0.05f, stage.getHeight() * 0.05f);

		buttonOk.setName("buttonOk");
		buttonOk.addListener(new InputListener() {

			public boolean touchDown(InputEvent event, float x, float y,
					int pointer, int button) {

				SoundManager.getInstance().playSound(SoundManager.SoundEffect.CLICK.name(), 0.4f);

				ShootGame.getInstance().showMenu();
				return true;
			}
		});
		stage.addActor(buttonOk);

		scroller = new PagedScrollPane();

		scroller.setFlingTime(1.5f);
		scroller.setPageSpacing(scaleX * 40f);

		// Four by four on one page gives ids 1 to 16, one per texture cell.
		int xCount = 4, yCount = 4;
		int pages = 1;
		int sceneryId = 1;
		for (int k = 0; k < pages; k++) {

			Table pageTable = new Table();

			pageTable.background(new TextureRegionDrawable(new TextureRegion(skin.getRegion("backgroundsel"))));

			pageTable.defaults().pad(10, 10, 10, 10);
			for (int i = 0; i < yCount; i++) {

				pageTable.row();
				for (int n = 0; n < xCount; n++) {
					pageTable.add(createSceneryButton(sceneryId))
							.width(scaleX * 150f)
							.height(scaleY * 150f);

					sceneryId++;
				}
			}
			scroller.addPage(pageTable);

		}

		// Layout runs first so the pane knows its size before the saved scroll offset is applied.
		scroller.layout();
		scroller.setScrollX(scrollX);
		sceneryTable.add(scroller).expand().fill();

		atlas = assets.getBackgroundAtlas();

		Label.LabelStyle titleStyle = new Label.LabelStyle();
		titleStyle.font = font;
		titleStyle.fontColor = Color.WHITE;
		StyledLabel titleLabel = new StyledLabel("SCENARY",titleStyle,
				stage.getWidth() / 2f - stage.getWidth() / 3f / 2f,
				stage.getHeight() - stage.getHeight() / 10f,
				stage.getWidth() / 3f, stage.getHeight() / 10f, Align.center);
		stage.addActor(titleLabel);

		Label.LabelStyle costStyle = new Label.LabelStyle();
		costStyle.font = font;
		costStyle.fontColor = Color.YELLOW;
		StyledLabel costLabel = new StyledLabel(unlockCost + " stars to unlock a scenary",costStyle,
				stage.getWidth() / 2f - stage.getWidth() / 3f / 2f,
				stage.getHeight() / 20f, stage.getWidth() / 3f,
				stage.getHeight() / 10f, Align.center);

		stage.addActor(costLabel);
		// Balance is read on each visit, so a change made on another screen is shown here.
		coins = prefs.getInt("coinstotal", 0);
		coinCounter.setText(String.valueOf(coins));
	}

}
