/*
 * Hosts the game and owns its screens, the shared preferences and the bridge to the hosting
 * Android activity. create() publishes the singleton, opens preferences and shows the splash
 * screen. The show methods create each screen on first use and reuse it after that, so screen
 * fields survive between visits. Screen changes are posted to the render thread, and dialogs, ads
 * and banners are passed to the activity.
 */
package it.brinolix.ball.blast.shooter;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;

import it.brinolix.ball.blast.shooter.widgets.LinksDialog;

public class ShootGame extends Game {
	
	public static com.google.android.gms.ads.x.c rewardedVideoAd;
	public static ShootGame instance;
	private static SharedPreferences preferences;

	
	private HomeScreen homeScreen;
	private GameScreen gameScreen;
	private MenuScreen menuScreen;
	private CannonSelectScreen cannonSelectScreen;
	private SceneryScreen sceneryScreen;
	public static float scaleX ;
	public static float scaleY;
	
	public MainActivity activity;
	
	

	/**
	 * Holds null until create() has run.
	 */
	public static ShootGame getInstance() {
		
		return instance;
	}

	public ShootGame(MainActivity activity) {
		
		this.activity = activity;

	}

	private void showDialog() {

		DisplayMetrics metrics = new DisplayMetrics();

		// Display size in pixels sets the dialog to 80% of the width and half the height, e.g.
		// 864x960 on 1080x1920.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		Dialog dialog = new LinksDialog(activity, (int) (metrics.widthPixels * 0.8f),
				(int) (metrics.heightPixels/2));
		dialog.setCancelable(true);
		dialog.show();

	}

	/**
	 * Posting runs setScreen on the render thread after the current frame, so a listener can ask
	 * for a switch while the old screen is still acting.
	 */
	private void switchScreen(final Screen screen) {
	
		
		
		Gdx.app.postRunnable(new Runnable() {

			public void run() {
				
				setScreen(screen);
			}

		});

	}

	public void showDialogAsync() {
		// Android dialogs must be built on the activity's UI thread, not the render thread.
		activity.runOnUiThread(new Runnable() {

			public void run() {
				showDialog();
				
			}

		});
	}

	
	@Override
	public void create() {

		instance = this;
		preferences = activity.getSharedPreferences("shootballspreferences",  0);

		// Ratios of the window to a 720x1280 design size.
		scaleX = Gdx.graphics.getWidth() / 720f;
		scaleY = Gdx.graphics.getHeight() / 1280f;
		
		homeScreen = new HomeScreen(this);
		
		// The home screen is built now but the splash screen is the first one shown.
		switchScreen(new SplashScreen());
	}
	
	
	public SharedPreferences getPreferences(){
		return preferences;
	}
	
	
	
	public void loadAds(boolean banner, boolean interstitial) {

		
			activity.loadAds(true,true);
		
	}
	
	public void setBannerVisible(boolean show) {

		
		activity.setBannerVisible(show);
	}
	
	public void setPlaceholderVisible(boolean show) {

		
		activity.setPlaceholderVisible(show);
	}
	
	
	/**
	 * The screen is built once and kept, so later visits reuse its state.
	 */
	public void showGame() {
		
		if(gameScreen == null){
			
			gameScreen = new GameScreen(this); 
		}
		
		switchScreen(gameScreen);
		
	}
	
	public void showHome() {
		if(homeScreen == null){
			
			homeScreen = new HomeScreen(this); 
		}
		
		switchScreen(homeScreen);
		
	}
	
	public void showMenu() {

		if(menuScreen == null){
			
			menuScreen = new MenuScreen(this); 
		}
		
		switchScreen(menuScreen);
		
	}
	
	public void showCannonSelect() {

		if(cannonSelectScreen == null){
			
			cannonSelectScreen = new CannonSelectScreen(this); 
		}
		
		switchScreen(cannonSelectScreen);
		
	}
	
	public void showScenery() {

		if(sceneryScreen == null){
			
			sceneryScreen = new SceneryScreen(this); 
		}
		
		switchScreen(sceneryScreen);
		
	}
	
	
	
	

}
