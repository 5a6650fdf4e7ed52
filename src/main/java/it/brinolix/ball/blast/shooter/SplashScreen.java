package it.brinolix.ball.blast.shooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.viewport.FitViewport;

/**
 * <h1>SplashScreen</h1>
 * Questa classe si occupa di creare la schermata di avvio dell'applicazione.
 */
public class SplashScreen extends ScreenAdapter {

	/** File logo dell'applicazione */
	private final Sprite logo;

	/** Viewport della schermata in corso */
	private final FitViewport viewport;

	/** Componente rendering 2D */
    private final SpriteBatch batch;

    /** Camera di visualizzazione */
	private final OrthographicCamera camera;

	/** Valore della dissolvenza */
	private float alpha;

	/** Determina lo stato di fine */
	private boolean finished;

	/** Tempo di avvio */
	private long startTime;

	public SplashScreen() {
		ShootGame.getInstance().setBannerVisible(false);
		ShootGame.getInstance().setPlaceholderVisible(false);
		camera = new OrthographicCamera();
		// A 288x512 world fitted to the screen, with the camera centred on 360,640, the point
		// around which the logo is drawn.
		viewport = new FitViewport(288.0f, 512.0f, camera);
		camera.position.set(360.0f, 640.0f, 0.0f);
		camera.update();
		
		batch = new SpriteBatch();
		batch.setProjectionMatrix(camera.combined);
		
        logo = new Sprite(new Texture("brinolix_logo.png"));
        reset();
	}
	
	private void reset() {
		startTime = 0;
		finished = false;
		alpha = 1;
	}

	private void drawLogo() {
		updateFade();
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        batch.setColor(1, 1, 1, alpha);
        // Draws the logo at half its texture size, centred on 360,640; for example, a 400x200
        // texture covers 200x100 starting at 260,590.
        batch.draw(logo, 360.0f-logo.getWidth()/4.0f, 640.0f-logo.getHeight()/4.0f,
        		logo.getWidth()/2.0f, logo.getHeight()/2.0f);
        batch.end();
    }
    
	/**
	 * Advances the fade and marks the splash as finished on a touch
	 * or once the fade back in is complete.
	 */
    private void updateFade() {


        // A touch ends the splash immediately.
        if (Gdx.input.justTouched()) {
            alpha = 1;
            finished = true;
            return;
        }

        // startTime 0 marks the fade-out phase: alpha drops 0.0125 per frame, so 1 takes 80 frames
        // to reach 0.
        if (startTime == 0 && alpha > 0) {
            alpha = Math.max(0, alpha - 0.0125f);
            return;
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        // After 600 ms alpha climbs back; the Math.min clamp makes it reach exactly 1, so the
        // equality test ends the splash.
        if (System.currentTimeMillis() - 600 > startTime) {
            alpha = Math.min(1, alpha + 0.0125f);
            if (alpha == 1) {
                finished = true;
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        batch.dispose();
        logo.getTexture().dispose();
    }

    @Override
    public void hide() {
        super.hide();
    }

    /**
     * <h1>RENDER</h1> 
     * Draws the logo until the splash is finished, then hands over to the game.
     * @param delta	time since the last frame
     */
    @Override
    public void render(float delta) {
        if (!finished) {
            Gdx.gl.glClearColor(70f / 255f, 70f / 255f,70f / 255f,0);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            drawLogo();
        } else {
        	// finished stays true, so this is called on every render until the screen changes.
        	ShootGame.getInstance().showHome();
        }
    }

    @Override
    public void resize(int width, int height) {
        viewport.update(width, height);
    }

}
