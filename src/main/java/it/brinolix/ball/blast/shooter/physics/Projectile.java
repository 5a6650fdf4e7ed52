/*
 * Wraps a Box2D circle body and a sprite for one shot. The constructor makes a gravity-free
 * dynamic body with no fixture, and configureFilter attaches the collision fixture. Each frame,
 * render puts the sprite on the body, records a ten-slot trail and clears alive once the body
 * leaves the view. destroy removes the body and must be the last call, since render and
 * isOutOfBounds read body.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.utils.TimeUtils;

public class Projectile {

    public Sprite sprite;
    public Rectangle bounds;
    private TextureRegion region;
    OrthographicCamera camera;
    World world;
    private ShapeRenderer shapeRenderer;
    public Body body;
    private CircleShape shape;
    private Vector2[] trail;
    private float[] trailRotations;
    private long lastTrailTime;
    private int trailIndex;
    public boolean alive = true;
    private boolean expired = false;

    public Projectile(World world, OrthographicCamera camera,
                      TextureRegion region, Vector2 pos, float radius) {
        this.camera = camera;
        this.world = world;
        shapeRenderer = new ShapeRenderer();
        shapeRenderer.setProjectionMatrix(camera.combined);
        this.region = region;
        if (region != null) {
            sprite = new Sprite(region);
            // The sprite is twice radius wide while the circle gets radius / 2: radius 0.6 gives a
            // 1.2 sprite and a 0.3 circle. render uses sprite, so region must be non-null.
            sprite.setSize(radius * 2f, radius * 2f);
            sprite.setOrigin(sprite.getWidth()/2, sprite.getHeight()/2);
        }
        bounds = new Rectangle();
        bounds.width = radius;
        bounds.height = radius;
        bounds.x = pos.x;
        bounds.y = pos.y;

        createBody(pos, radius / 2);
        // trail is a ring buffer of ten positions with matching rotations; slot 0 holds the spawn
        // point, and trailIndex is the next slot to write.
        trail = new Vector2[10];
        trail[0] = new Vector2(pos);
        trailIndex = 1;
        lastTrailTime = 0;
        trailRotations = new float[10];
        trailRotations[0] = 0f;
    }

    public void configureFilter() {
        FixtureDef fixtureDef = FixtureFactory.createFixtureDef(shape,0.1f,0,0.1f,false);
        // Category 6 with mask 8 lets shots collide only with fixtures in category 8 whose mask
        // has bit 2 or 4. Run this once per projectile.
        fixtureDef.filter.categoryBits = 6;
        fixtureDef.filter.maskBits = 8;
        body.createFixture(fixtureDef);
        shape.dispose();
    }

    public void render(SpriteBatch batch, float timeElapsed) {

        Vector2 position = body.getPosition();
        if (!expired) {

            // A slot is recorded and the index advanced at most every 5 ms, wrapping from 9 to 0;
            // in between, the pending slot is overwritten. Because lastTrailTime starts at 0, the
            // first render always records.
            if (TimeUtils.millis() - lastTrailTime > 5) {
                trail[trailIndex] = new Vector2(position.x, position.y);
                trailRotations[trailIndex] = sprite.getRotation();
                trailIndex++;
                if (trailIndex >= trail.length) trailIndex -= trail.length;
                lastTrailTime = TimeUtils.millis();
            } else {
                trailRotations[trailIndex] = sprite.getRotation();
                trail[trailIndex] = new Vector2(position.x, position.y);
                trailRotations[trailIndex] = sprite.getRotation();
            }

            sprite.setPosition(position.x - sprite.getWidth() / 2,
                    position.y - sprite.getHeight() / 2);

            bounds.x = sprite.getX();
            bounds.y = sprite.getY();

            bounds.setPosition(position.x - sprite.getWidth() / 2, position.y - sprite.getHeight() / 2);
            // Called for its effect on alive; the sprite is still drawn this frame.
            isOutOfBounds();
            sprite.draw(batch);
        } else alive = false;

    }

    public boolean isOutOfBounds() {

        // Only the left, right and top edges of a view centred on the origin are tested.
        if ((body.getPosition().x < -(camera.viewportWidth / 2)) ||
            (body.getPosition().x > (camera.viewportWidth / 2)) ||
                (body.getPosition().y > (camera.viewportHeight / 2))) {
            alive = false;
            return true;
        }

        return false;

    }


    public void destroy() {
        body.setActive(false);
        world.destroyBody(body);
        body = null;
        shapeRenderer.dispose();
    }

    public void createBody(Vector2 pos, float radius) {

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(pos);
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        // With gravity scale 0 and no damping set, the shot keeps the velocity fire gives it.
        bodyDef.gravityScale = 0;
        body = world.createBody(bodyDef);
        // the shape is kept for the fixture created in configureFilter(), which then disposes it
        shape = new CircleShape();
        shape.setRadius(radius);
        body.setUserData(this);
        body.setAngularVelocity(0);

    }

}
