/*
 * Creates the static floor body through BodyFactory at y = -0.7 of half the viewport height, the
 * same height where the side walls end. Its user data is this Ground, which the contact listener
 * uses to trigger bounce sounds and bounce impulses. It uses the same filter as the walls,
 * category 2 with mask -1.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

public class Ground {
    public Body body;
    private BodyFactory bodyFactory;

    Ground(World world, OrthographicCamera camera){
        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.density=1f;
        groundFixtureDef.friction=0.1f;
        groundFixtureDef.restitution = 0.5f;

        bodyFactory = new BodyFactory(camera);
        // The body settings are passed as literals here; groundFixtureDef above is not used for
        // this body.
        body = bodyFactory.createRotatedBody(world, BodyDef.BodyType.StaticBody, 1f, 0.5f, 0.1f,
                0,-((camera.viewportHeight/2)*0.7f), Gdx.graphics.getWidth(),2,0, (short)2, (short)-1);
        body.setUserData(this);
    }
}
