/*
 * Pairs a dynamic Box2D circle with a sprite and a world-unit bounding square, kept in step with
 * the body on each render call. The constructor converts the pixel radius to world units for the
 * sprite and the bounds, then builds the body with user data pointing back to this object. While
 * exploding is false, render draws the sprite at the body's centre and angle. Once it is true,
 * nothing is drawn and only the trail, if one is set, follows the body's screen position. destroy
 * removes the body, and render must not be called after it.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

public class CircleSpriteBody {

    //textures
    TextureRegion textureRegion;

    //sprites
    private Sprite sprite;

    private Mover trail;
    /**
     * A square the size of the diameter in world units, recentred on the body every non-exploding
     * render.
     */
    public Rectangle bounds;
    /**
     * Cleared by the contact listener when a Coin touches a cannon; nothing in this class reads
     * it.
     */
    public boolean enabled = true;
    public boolean exploding;

    OrthographicCamera camera;

    World world;
    public Body body;
    private BodyFactory bodyFactory;

    public CircleSpriteBody(World world, OrthographicCamera camera, TextureRegion image,
               FixtureDef fixtureDef, float spawnX, float spawnY, float circleRadius,
               short categoryBits, short mask) {
        this.camera = camera;
        bodyFactory = new BodyFactory(camera);
        this.textureRegion = image;
        this.world = world;

        sprite = new Sprite(textureRegion);
        // circleRadius is in screen pixels, so the diameter is converted to world units for
        // drawing.
        sprite.setSize(ScreenToWorld.unprojectX(camera, circleRadius*2), ScreenToWorld.unprojectX(camera, circleRadius*2));
        sprite.setOrigin(sprite.getWidth()/2,sprite.getHeight()/2);

        bounds = new Rectangle();
        bounds.width = ScreenToWorld.unprojectX(camera, circleRadius*2);
        bounds.height = ScreenToWorld.unprojectX(camera, circleRadius*2);

        body = bodyFactory.createBody(world, BodyDef.BodyType.DynamicBody, fixtureDef.density,
                fixtureDef.restitution,0, fixtureDef.friction, spawnX, spawnY, circleRadius, categoryBits, mask);

        body.setUserData(this);
    }

    protected void drawTrail(SpriteBatch batch, float animFrame){
        // The trail is moved in screen pixels, not world units, when there is one.
        Vector2 screenPos = WorldToScreen.projectToScreen(camera,body.getWorldCenter());
        if (trail != null) this.trail.move(screenPos.x, screenPos.y);
    }

    public void render(SpriteBatch batch, float animFrame){
        if (exploding){
            drawTrail(batch, animFrame);
        }else{
            Vector2 pos = body.getWorldCenter();
            sprite.setPosition(pos.x - sprite.getWidth()/2, pos.y - sprite.getHeight()/2);
            bounds.setPosition(pos.x - sprite.getWidth()/2, pos.y - sprite.getHeight()/2);
            // setCenter puts the square's centre on the body centre, which gives the same corner
            // as the line above.
            bounds.setCenter(body.getWorldCenter().x, body.getWorldCenter().y);
            sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
            sprite.draw(batch);
        }
    }

    public void destroy(){
            // Deactivating first stops the body from taking part in further simulation before it
            // is destroyed.
            body.setActive(false);
            world.destroyBody(body);
            body=null;
    }
}
