package it.brinolix.ball.blast.shooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.physics.box2d.Body;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import it.brinolix.ball.blast.shooter.physics.Ball;
import it.brinolix.ball.blast.shooter.physics.Cannon;

@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    @Test
    public void levelSpawnsBallsAndTheCannonFires() {
        GameHost host = new GameHost();
        GameScreen play = host.play();
        ArrayList<Ball> balls = GameHost.get(play, "balls");
        System.out.println("balls " + balls.size());
        Cannon cannon = GameHost.get(play, "cannon");
        for (int i = 0; i < 600; i++) {
            host.frame();
            StringBuilder sb = new StringBuilder();
            for (Ball b : balls) sb.append(b.body.getPosition()).append(" ");
            if (i % 20 == 0 || !cannon.active) System.out.println(i + " " + GameHost.get(play, "state") + " cannon " + cannon.position + " active " + cannon.active + " proj " + cannon.projectiles.size() + " balls " + sb);
            try { Thread.sleep(16); } catch (InterruptedException e) { }
            if (!cannon.active) break;
        }
        System.out.println("projectiles " + cannon.projectiles.size() + " " + GameHost.get(play, "state"));
    }
}
