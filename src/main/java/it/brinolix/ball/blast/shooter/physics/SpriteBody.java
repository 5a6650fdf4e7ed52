/*
 * Pairs a Box2D box body with a sprite and draws the sprite over the body. The constructor asks
 * BodyFactory for a rotated box whose half-extents are half the given pixel size, with the angle
 * read as degrees. The sprite is sized from the full size converted the same way. draw follows the
 * body's world centre and angle unless useAnimation is set and an animation exists.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

public class SpriteBody {

    private BodyFactory factory;

    public Body body;

    private Vector2 center;

    private TextureRegion currentFrame;

    private Animation animation;

    private float stateTime;

    private Sprite sprite;

    private float frameWidth;

    private float frameHeight;

    public boolean useAnimation;

    public SpriteBody(World world, OrthographicCamera camera, TextureRegion region,
                      FixtureDef fdef, float x, float y, float width, float height,
                      float angle, BodyDef.BodyType type, short collisionCat, short collisionMask) {
        // Each SpriteBody has its own factory bound to the camera for unit conversion.
        factory = new BodyFactory(camera);
        body = factory.createRotatedBody(world, type, fdef.density, fdef.restitution, fdef.friction,
                x, y, width / 2, height / 2, angle, collisionCat, collisionMask);
        // Cannon replaces this user data with itself for its base.
        body.setUserData(this);
        // center is read only by drawAnimation; the sprite path overwrites it from the body on
        // each draw.
        center = new Vector2(x, y);

        if (region != null) {
            sprite = new Sprite(region);
            sprite.setSize(ScreenToWorld.unprojectX(camera,width), ScreenToWorld.unprojectX(camera,height));
            sprite.setOrigin(sprite.getWidth() / 2, sprite.getHeight() / 2);
        }
    }

    /**
     * Needs animation set first; draw uses the sprite while it is null. With looping off, the
     * last frame is held once stateTime passes the animation's length.
     */
    protected void drawAnimation(SpriteBatch batch, float delta) {
        stateTime += delta;
        currentFrame = (TextureRegion) animation.getKeyFrame(stateTime, false);
        batch.draw(currentFrame.getTexture(),
                center.x - frameWidth / 2, center.y - frameHeight / 2,
                frameWidth / 2, frameHeight / 2, frameWidth, frameHeight,
                1f, 1f,
                0f,
                currentFrame.getRegionX(), currentFrame.getRegionY(),
                currentFrame.getRegionWidth(), currentFrame.getRegionHeight(),
                false, false);
        animation.isAnimationFinished(stateTime);
    }

    public void draw(SpriteBatch batch, float delta) {
        // This path needs a sprite, so region must have been non-null; the body angle is turned
        // from radians to degrees for setRotation.
        if (!useAnimation || animation == null) {
            center = body.getWorldCenter();
            sprite.setPosition(center.x - sprite.getWidth() / 2,
                    center.y - sprite.getHeight() / 2);
            sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
            sprite.draw(batch);
        } else {
            drawAnimation(batch, delta);
        }
    }

}
