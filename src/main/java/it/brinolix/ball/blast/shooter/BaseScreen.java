package it.brinolix.ball.blast.shooter;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.ScreenAdapter;

/**
 * Common base of the game's screens; it keeps the game that shows them.
 */
public class BaseScreen extends ScreenAdapter {

    protected Game game;

    public BaseScreen(Game game) {
        this.game = game;
    }
}
