package it.brinolix.ball.blast.shooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: launches the game as the system does and runs it for -Dseconds (default 20),
 * printing each screen as it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void play() {
        new GameHost().run(Long.getLong("seconds", 20) * 1000);
    }
}
