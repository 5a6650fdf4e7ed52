/*
 * Builds the static border of the play area in a Box2D world from the camera viewport size: a
 * floor through Ground, then one vertical wall and one sloping ramp on each side. Each wall or
 * ramp is its own body at the origin with a two-point ChainShape fixture from FixtureFactory,
 * filtered as category 2 with mask -1 so it collides with every category. Its user data is this
 * ArenaBounds rather than a Ground, so contact code that tests for Ground reacts only to the
 * floor. Each shape is disposed right after its fixture is created, because Box2D copies the shape
 * into the fixture.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

public class ArenaBounds {
    /**
     * Holds the four wall and ramp bodies in creation order; the floor body belongs to the Ground
     * instance and is not added here.
     */
    ArrayList<Body> ground = new ArrayList<>();
    public ArenaBounds(World world, OrthographicCamera camera){
        //floor
        new Ground(world, camera);

            //rightWall
            Vector2[] points = new Vector2[2];
            // The right wall stands at x = half the viewport width, from the floor height (-0.7 of
            // half the height) up to 0.8 of half the height; with a 10 × 20 viewport it runs from
            // (5, -7) to (5, 8).
            points[0] = new Vector2(camera.viewportWidth/2, -((camera.viewportHeight / 2) * 0.7f));
            points[1] = new Vector2(camera.viewportWidth/2, ((camera.viewportHeight / 2)*0.8f));
            ChainShape rightWall = new ChainShape();
            rightWall.createChain(points);

            BodyDef myBodyDef = new BodyDef();
            myBodyDef.position.set(0,0);
            Body wallBody = world.createBody(myBodyDef);
            FixtureDef fixtureDef = FixtureFactory.createFixtureDef(rightWall, 10.0f, 0.5f, 0.5f, false);
            fixtureDef.filter.categoryBits=2;
            fixtureDef.filter.maskBits=-1;

            wallBody.createFixture(fixtureDef);
            wallBody.setUserData(this);
            ground.add(wallBody);

            rightWall.dispose();

            //rightRamp
            Vector2[] rampPoints = new Vector2[2];
            rampPoints[0] = new Vector2(camera.viewportWidth/2, ((camera.viewportHeight / 2)*0.8f));
            // The ramp starts at the wall's top point and climbs outward past the visible edge;
            // with a 10 × 20 viewport it runs from (5, 8) to (10, 20).
            rampPoints[1] = new Vector2(camera.viewportWidth, (camera.viewportHeight));
            ChainShape rampRight = new ChainShape();
            rampRight.createChain(rampPoints);

            // This origin BodyDef is reused unchanged for both left-side bodies below.
            myBodyDef = new BodyDef();
            myBodyDef.position.set(0,0);
            wallBody = world.createBody(myBodyDef);
            fixtureDef = FixtureFactory.createFixtureDef(rampRight, 10.0f, 0.5f, 0.1f, false);
            fixtureDef.filter.categoryBits=2;
            fixtureDef.filter.maskBits=-1;

            wallBody.createFixture(fixtureDef);
            wallBody.setUserData(this);
            ground.add(wallBody);

            rampRight.dispose();


        //leftWall

        Vector2[] wallPoints = new Vector2[2];
        // The left wall sits at 0.99 of the half-width, just inside the edge, so the arena is not
        // exactly symmetric about x = 0.
        wallPoints[0] = new Vector2(-((camera.viewportWidth/2) * 0.99f), (camera.viewportHeight / 2) * 0.8f);
        wallPoints[1] = new Vector2(-((camera.viewportWidth/2)*0.99f), -((camera.viewportHeight / 2) * 0.7f));
        ChainShape wall = new ChainShape();
        wall.createChain(wallPoints);


        wallBody = world.createBody(myBodyDef);
        fixtureDef = FixtureFactory.createFixtureDef(wall, 10.0f, 0.5f, 0.5f, false);
        fixtureDef.filter.categoryBits=2;
        fixtureDef.filter.maskBits=-1;
        wallBody.createFixture(fixtureDef);
        wallBody.setUserData(this);

        ground.add(wallBody);
        wall.dispose();

        //leftRamp
        Vector2[] leftRampPoints = new Vector2[2];
        leftRampPoints[0] = new Vector2(-((camera.viewportWidth/2) * 0.99f), ((camera.viewportHeight / 2)*0.8f));
        // The left ramp mirrors the right one, sloping out to (-viewportWidth, viewportHeight).
        leftRampPoints[1] = new Vector2(-camera.viewportWidth, (camera.viewportHeight));
        ChainShape rampLeft = new ChainShape();
        rampLeft.createChain(leftRampPoints);

        wallBody = world.createBody(myBodyDef);
        fixtureDef = FixtureFactory.createFixtureDef(rampLeft, 10.0f, 0.5f, 0.1f, false);
        fixtureDef.filter.categoryBits=2;
        fixtureDef.filter.maskBits=-1;

        wallBody.createFixture(fixtureDef);
        wallBody.setUserData(this);
        ground.add(wallBody);

        rampLeft.dispose();
    }
}
