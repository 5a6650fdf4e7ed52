/*
 * Projects a world point through the camera to screen coordinates and drops z; the result has its
 * origin at the bottom left, with y pointing up.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public class WorldToScreen {
    public static Vector2 projectToScreen(OrthographicCamera cam, Vector2 targetPos){
        Vector3 projection = new Vector3(targetPos,0.0f);
        projection=cam.project(projection);
        return new Vector2(projection.x, projection.y);
    }
}
