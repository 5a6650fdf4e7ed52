package it.brinolix.ball.blast.shooter;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL10;

import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.SoundManager;
import standin.StandInGL;

/**
 * Plays the host's part for the game under Robolectric, as the start command and the tests share
 * it: launches MainActivity, gives it the GL surface (the renderer stand-in), runs its frames on a
 * GL thread of their own as a device does, touches its view, presses BACK and tilts the device,
 * and prints each screen as it is shown. Between frames the UI thread does its pending work.
 */
public class GameHost {

    public static final int WIDTH = 360;
    public static final int HEIGHT = 640;

    public final MainActivity activity;
    public final ShootGame game;
    private final AndroidGraphics graphics;
    private final GL10 gl = (GL10) StandInGL.create();
    private final ExecutorService glThread = Executors.newSingleThreadExecutor();
    private final SensorManager sensors;
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private Screen shown;

    public GameHost() {
        // The game's singletons would otherwise outlive the previous activity.
        set(SoundManager.class, null, "instance", null);
        set(Assets.class, null, "instance", null);
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        sensors = (SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(accelerometer);
        controller.start().postCreate(null).resume().visible();
        graphics = (AndroidGraphics) activity.getGraphics();
        onGLThread(new Runnable() {
            @Override
            public void run() {
                graphics.onSurfaceCreated(gl, null);
                graphics.setGL20((GL20) gl);
                graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        game = ShootGame.getInstance();
    }

    /** One frame: the UI thread's pending work, then the game's render. */
    public void frame() {
        onGLThread(new Runnable() {
            @Override
            public void run() {
                graphics.onDrawFrame(gl);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        if (game.getScreen() != shown) {
            shown = game.getScreen();
            System.out.println("screen: " + shown.getClass().getSimpleName());
        }
    }

    public void frames(int count) {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    private void onGLThread(Runnable work) {
        try {
            glThread.submit(work).get();
        } catch (ExecutionException e) {
            throw new AssertionError(e.getCause());
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs frames at about 60 a second for the given real time. */
    public void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            frame();
            sleep(16);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs frames until the game shows a screen of the given class, for at most the given time. */
    public <T extends Screen> T runUntil(Class<T> screen, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!screen.isInstance(game.getScreen()) && System.currentTimeMillis() < end) {
            frame();
            sleep(16);
        }
        frame();
        return screen.cast(game.getScreen());
    }

    /** A finger down and up at a point of the view, in pixels, y down; a frame after each. */
    public void touch(float x, float y) {
        motion(MotionEvent.ACTION_DOWN, x, y);
        frame();
        motion(MotionEvent.ACTION_UP, x, y);
        frame();
    }

    /** Touches the centre of an actor on its stage. */
    public void tap(Actor actor) {
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        Stage stage = actor.getStage();
        stage.stageToScreenCoordinates(point);
        touch(point.x, point.y);
    }

    public void motion(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        graphics.getView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    public void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    /** The device tilted: the accelerometer's x reading. */
    public void tilt(float x) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(new float[]{x, 0, 9.8f}).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
    }

    /** Skips the splash with a touch and waits for the home screen. */
    public HomeScreen home() {
        frame();
        touch(1, 1);
        return runUntil(HomeScreen.class, 3000);
    }

    /** From the home screen, once its panels have slid in, PLAY to the menu. */
    public MenuScreen menu() {
        HomeScreen home = home();
        run(2100);
        tap(find(home, "buttonStart"));
        return runUntil(MenuScreen.class, 3000);
    }

    /** From the home screen to the menu, and on to a level. */
    public GameScreen play() {
        return play(menu());
    }

    /** From a menu just shown, once its panel has slid in, PLAY to a level, and through its loading frames. */
    public GameScreen play(MenuScreen menu) {
        run(2100);
        tap(find(menu, "buttonPlay"));
        GameScreen play = runUntil(GameScreen.class, 3000);
        frames(3);
        return play;
    }

    /** Touches a level's pause button, which the level finds in its camera's world. */
    public void pause(GameScreen play) {
        Actor button = get(play, "pauseButton");
        OrthographicCamera camera = get(play, "camera");
        Vector3 point = camera.project(new Vector3(button.getX() + button.getWidth() / 2,
                button.getY() + button.getHeight() / 2, 0));
        touch(point.x, HEIGHT - point.y);
    }

    /** An actor by name on a screen's stage. */
    public static <T extends Actor> T find(Object screen, String name) {
        Stage stage = get(screen, "stage");
        return stage.getRoot().findActor(name);
    }

    /** A field of the game's objects, by name; the tests look into screens as they are. */
    @SuppressWarnings("unchecked")
    public static <T> T get(Object owner, String name) {
        try {
            return (T) field(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Class<?> type, Object owner, String name, Object value) {
        try {
            field(type, name).set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + type);
    }
}
