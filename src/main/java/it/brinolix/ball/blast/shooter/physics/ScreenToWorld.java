/*
 * Converts a screen-pixel length to world units by unprojecting the point that length to the right
 * of the screen centre and returning its world x. This equals the length in world units only while
 * the camera is centred on x = 0.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class ScreenToWorld {
    //for circles

    public static float unprojectX(OrthographicCamera cam, float size){
        Vector2 screenPos = new Vector2(Gdx.graphics.getWidth()/2,Gdx.graphics.getHeight()/2);
        // Subtracting a negative offset moves the point size pixels to the right.
        screenPos.sub(new Vector2(-size,0));
        Vector3 worldPos = new Vector3(screenPos, 0.0f);
        worldPos = cam.unproject(worldPos);
        return worldPos.x;
    }
}
