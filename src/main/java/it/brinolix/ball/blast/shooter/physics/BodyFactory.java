/*
 * Builds Box2D bodies with one fixture each, turning screen-space sizes into world units through
 * ScreenToWorld.unprojectX and the camera given at construction. createBody makes a circle body at
 * angle 0, while createRotatedBody makes a box body and then turns it by an angle given in
 * degrees. Both hand fixture setup to addCircleFixture or addBoxFixture. These copy density,
 * restitution, friction and the collision category and mask into a FixtureDef, attach it, and
 * dispose the temporary shape, which Box2D no longer needs once the fixture exists.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

public class BodyFactory {

    /**
     * Used only to turn pixel sizes into world sizes; positions passed in are already taken as
     * world coordinates.
     */
    private OrthographicCamera camera;

    public BodyFactory(OrthographicCamera camera) {
        this.camera = camera;
    }

    public Body createBody(World world, BodyDef.BodyType type, float density, float restitution, float ignored,
                           float friction, float x, float y, float radius, short collisionCat, short collisionMask) {
        BodyDef def = new BodyDef();
        def.type = type;
        def.position.set(new Vector2(x, y));
        def.angle = 0;
        Body body = world.createBody(def);
        addCircleFixture(body, radius, type, density, restitution, ignored, friction, collisionCat, collisionMask);
        return body;
    }

    public Body createRotatedBody(World world, BodyDef.BodyType type, float density, float restitution, float friction,
                                  float x, float y, float width, float height, float angle,
                                  short collisionCat, short collisionMask) {
        BodyDef def = new BodyDef();
        def.type = type;
        def.position.set(x, y);
        def.angle = angle;
        Body body = world.createBody(def);
        // The box is centred on the body origin, and the width and height here are half-extents
        // because setAsBox doubles them; SpriteBody therefore passes half its size.
        addBoxFixture(body, new Vector2(0, 0), ScreenToWorld.unprojectX(camera, width), ScreenToWorld.unprojectX(camera, height),
                         type, density, restitution, 0, friction, collisionCat, collisionMask);
        // This replaces the angle set on the BodyDef, so angle is read as degrees: 90 becomes
        // about 1.571 radians.
        body.setTransform(body.getPosition(), angle * MathUtils.degreesToRadians);
        return body;
    }

    void addCircleFixture(Body body, float radius, BodyDef.BodyType type, float density, float restitution,
            float ignored, float friction, short collisionCat, short collisionMask) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = density;
        fixtureDef.restitution = restitution;
        fixtureDef.friction = friction;
        fixtureDef.isSensor = false;
        fixtureDef.filter.categoryBits = collisionCat;
        fixtureDef.filter.maskBits = collisionMask;
        CircleShape circle = new CircleShape();
        circle.setRadius(ScreenToWorld.unprojectX(camera,radius));
        fixtureDef.shape = circle;
        body.createFixture(fixtureDef);
        // The circle body's user data becomes this factory, so a caller that needs another owner
        // must set it afterwards.
        body.setUserData(this);
        fixtureDef.shape.dispose();
    }

    void addBoxFixture(Body body, Vector2 offset, float width, float height, BodyDef.BodyType type,
                       float density, float restitution, float ignored, float friction,
                       short collisionCat, short collisionMask) {
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.density = density;
        fixtureDef.restitution = restitution;
        fixtureDef.friction = friction;
        fixtureDef.isSensor = false;
        fixtureDef.filter.categoryBits = collisionCat;
        fixtureDef.filter.maskBits = collisionMask;
        PolygonShape poly = new PolygonShape();
        poly.setAsBox(width, height, offset, 0);
        fixtureDef.shape = poly;
        body.createFixture(fixtureDef);
        fixtureDef.shape.dispose();
    }
}
