/*
 * Copies a shape, density, friction, restitution and the sensor flag into a new Box2D FixtureDef.
 * Filter bits keep FixtureDef's defaults. The shape is shared by reference, so the caller keeps
 * ownership of it.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.Shape;

/**
 * Builds fixture definitions; callers set the collision filter on the result.
 */
public class FixtureFactory {

    public static FixtureDef createFixtureDef(Shape shape, float density, float friction, float restitution,
                                              boolean isSensor) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = density;
        fixtureDef.friction = friction;
        fixtureDef.restitution = restitution;
        fixtureDef.isSensor = isSensor;
        return fixtureDef;
    }
}
