/*
 * Models a numbered ball as a dynamic Box2D circle paired with a sprite, a digit overlay, a shadow
 * on a fixed floor line and an explosion animation. The constructor turns the size code into a
 * radius and shadow scale, then builds the body with user data pointing back to the ball, so
 * contact callbacks can set hit or call playBounceSound. Each render call syncs the sprites with
 * the body until explode() sets exploded. From then on render plays the animation built by
 * createAnimation at the last rendered position until finished becomes true. setRingY must be
 * called before the ball falls low enough to draw its shadow, and createAnimation before the first
 * render after explode().
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import it.brinolix.ball.blast.shooter.ShootGame;
import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.NumberActor;
import it.brinolix.ball.blast.shooter.core.SoundManager;

public class Ball {
    public Vector2 position;
    private float digitSize;
    public int number;

    public float radius;
    public int size;

    private Animation animation;
    private TextureAtlas atlas;
    private TextureRegion frame;
    private NumberActor renderer;
    private Sprite overlaySprite;
    private Sprite shadowSprite;
    private Sprite sprite;
    private float stateTime;
    private float shadowWidth, shadowHeight;
    /**
     * Multiplier on the shadow width; 4 unless the size code sets another value.
     */
    private float distance, ringScale = 4;
    /**
     * World y of the line the shadow is drawn on; stays 0 until setRingY is called.
     */
    private float ringY;
    public boolean visible = true;
    /**
     * Set by the contact listener when a projectile touches this ball; cleared only by other code.
     */
    public boolean hit = false;
    public boolean finished;
    public boolean exploded; //true is not rendered
    public boolean splits;

    OrthographicCamera camera;

    World world;
    public Body body;
    private BodyFactory bodyFactory;
    private int kind;

    public Ball(World world, OrthographicCamera camera, FixtureDef fixtureDef, int kind, float spawnX, float spawnY, int size,
                short categoryBits, short mask) {
        this.camera = camera;
        this.size=size;
        this.kind=kind;
        atlas = Assets.getInstance().getPackAtlas();

        // Size 0 or an unknown code falls through with radius 0 and ringScale 4; larger balls get
        // a larger ringScale so their shadow is wider.
        switch (size){
            default:
            case 0: break;
            case 1: ringScale = 12;
                // Radius is in scaled screen pixels, like the SIZE constants, and is converted to
                // world units wherever it sizes a sprite.
                radius = SIZE_LARGE / 2f;
            break;
            case 2: ringScale = 8;
                radius = SIZE_MEDIUM / 2f;
                break;
            case 3:
                ringScale = 6;
                radius = SIZE_SMALL / 2f;
                break;
            case 4:
                ringScale = 4;
                radius = SIZE_TINY / 2f;
                break;
        }

        //set up number renderer
        renderer = new NumberActor(camera, Assets.getInstance(), Color.WHITE, false);
        // Digits are half the radius wide in world units.
        renderer.configure(0,0, ScreenToWorld.unprojectX(camera, radius / 2), 0);
        digitSize = ScreenToWorld.unprojectX(camera, radius / 2);

        //set up physics bodies
        bodyFactory = new BodyFactory(camera);

        this.world = world;

        // Picks one of four looks at random, inclusive on both ends; for example kind 2 with
        // variant 3 looks up region "ball23".
        int variant = MathUtils.random(1, 4);

        //set up sprite
        if (kind == 3){

            // Kind 3 uses a single region, and render later skips its number overlay.
            sprite = new Sprite(atlas.findRegion("ballbad"));
        }else {
            sprite = new Sprite(atlas.findRegion("ball" + kind + variant));
        }
        //load shadow assets
        shadowSprite = new Sprite(atlas.findRegion("shadowRing"));
        // The shadow is 1.5 times the diameter wide and 1.3 times the radius tall; these base
        // sizes are saved because drawShadow resizes the sprite every frame.
        shadowSprite.setSize(ScreenToWorld.unprojectX(camera, radius*2) * 1.5f, ScreenToWorld.unprojectX(camera,radius)*1.3f);
        shadowWidth = shadowSprite.getWidth();
        shadowHeight = shadowSprite.getHeight();
        shadowSprite.setOrigin(shadowSprite.getWidth()/2,shadowSprite.getHeight()/2);

        sprite.setSize(ScreenToWorld.unprojectX(camera, radius*2), ScreenToWorld.unprojectX(camera, radius*2));
        sprite.setOrigin(sprite.getWidth()/2,sprite.getHeight()/2);

        // The radius passed here is still in screen pixels; density, restitution and friction come
        // from the given fixture definition.
        body = bodyFactory.createBody(world, BodyDef.BodyType.DynamicBody, fixtureDef.density,
                fixtureDef.restitution,0, fixtureDef.friction, spawnX, spawnY, radius,categoryBits, mask);

        body.setUserData(this);
    }

    /**
     * Plays the explosion animation once, not looping, centred on the last position that render
     * stored.
     */
    protected void drawExplosion(SpriteBatch batch, float animFrame){
        //UPDATE THE STATETIME
        stateTime += animFrame;

        // Needs render to have set position at least once before explosion, and needs
        // createAnimation to have run.
        float worldRadius = ScreenToWorld.unprojectX(camera, radius);

        frame = (TextureRegion) animation.getKeyFrame(stateTime, false);
        // The quad is 4 × worldRadius on a side, shifted by half of that so it is centred on
        // the last position.
        batch.draw(frame.getTexture(), position.x - worldRadius*2, position.y - worldRadius*2,
                worldRadius, worldRadius, worldRadius * 4, worldRadius * 4, 1.0f, 1.0f, 0,
                frame.getRegionX(), frame.getRegionY(),frame.getRegionWidth(), frame.getRegionHeight(), false, false);

        // finished stays true once the final frame's time is passed.
        if (animation.isAnimationFinished(stateTime)) finished = true;
    }

    public void render(SpriteBatch batch, float animFrame){
        if (!exploded) {

            // Cached here so drawExplosion can keep drawing at this spot after the body stops
            // being read.
            position = body.getWorldCenter();
            sprite.setPosition(position.x - sprite.getWidth() / 2, position.y - sprite.getHeight() / 2);
            sprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);

            drawShadow(batch);

            sprite.draw(batch);

            // The digit region is chosen by number.
            overlaySprite = new Sprite(renderer.getDigitRegion(number));
            // A new overlay sprite is built every frame so a changed number shows at once.
            overlaySprite.setSize(digitSize, digitSize);
            overlaySprite.setOrigin(overlaySprite.getWidth() / 2, overlaySprite.getHeight() / 2);

            overlaySprite.setPosition(position.x - overlaySprite.getWidth() / 2, position.y - overlaySprite.getHeight() / 2);
            overlaySprite.setRotation(body.getAngle() * MathUtils.radiansToDegrees);
            if (kind != 3){
                overlaySprite.draw(batch);
            }
        } else {
            drawExplosion(batch, animFrame);
        }
    }

    /**
     * Draws the shadow on the ringY line under the ball, shrinking it as the ball rises.
     */
    public void drawShadow(SpriteBatch batch){
        shadowSprite.setPosition(body.getWorldCenter().x - shadowSprite.getWidth() / 2, (ringY) - (shadowSprite.getHeight() / 2));
        // Because both points share x, this is just the vertical gap between the ball centre and
        // ringY.
        distance = body.getWorldCenter().dst(new Vector2(body.getWorldCenter().x, ringY));

        // The shadow appears only when the ball centre is below one fifth of the viewport height
        // under the origin.
        if (body.getWorldCenter().y <= -camera.viewportHeight/5) {
            // Size is inversely proportional to height; with shadowWidth 2, ringScale 4 and
            // distance 2 the width is 4, and at distance 4 it is 2.
            shadowSprite.setSize(((shadowWidth*ringScale)/distance), (shadowHeight*1.2f)/distance);
            shadowSprite.draw(batch);
        }
    }

    /**
     * After this, render must not run while exploded is false, because render reads body.
     */
    public void destroy(){
        body.setActive(false);
        world.destroyBody(body);
        body=null;
    }

    /**
     * Each sound is stopped before being replayed so rapid bounces restart it; kinds 1 and 2 play
     * at volume 0.2, all other kinds at 0.4.
     */
    public void playBounceSound(){
        switch (kind){
            case 1:
                SoundManager.getInstance().stopSound(SoundManager.SoundEffect.BOUNC1.name());
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.BOUNC1.name(), 0.2f);
                break;
            case 2:
                SoundManager.getInstance().stopSound(SoundManager.SoundEffect.BOUNC2.name());
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.BOUNC2.name(), 0.2f);
                break;
            default:
                SoundManager.getInstance().stopSound(SoundManager.SoundEffect.BOUNC3.name());
                SoundManager.getInstance().playSound(SoundManager.SoundEffect.BOUNC3.name(), 0.4f);
                break;
        }
    }

    public void createAnimation(TextureAtlas.AtlasRegion img, int rows, int cols){
        // Cell size uses integer division, so leftover pixels on the right or bottom of the region
        // are dropped.
        TextureRegion[][] temp = img.split(img.getRegionWidth()/cols, img.getRegionHeight()/rows);
        TextureRegion[] frames = new TextureRegion[cols*rows];
        int index = 0;

        // Frames are ordered row by row, left to right; 4 rows by 5 columns give 20 frames lasting
        // 0.8 seconds in total at 0.04 seconds each.
        for (int i = 0; i < rows; i++){
            for (int j = 0; j < cols; j++){
                frames[index] = temp[i][j];
                index++;
            }
        }
        animation = new Animation(0.04f,frames);
    }

    /**
     * Repeated calls do nothing, so the explosion sound plays only once per ball.
     */
    public void explode(){
        if (!exploded){
            exploded = true;
            SoundManager.getInstance().playSound(SoundManager.SoundEffect.EXPLOSION.name(), 0.2f);
        }
    }

    public void setRingY(float ringGroundY) {
        this.ringY = ringGroundY;
    }

    /**
     * Diameters in screen pixels scaled by the game's horizontal scale; radius is half of one of
     * these.
     */
    public static final float SIZE_LARGE = 360f * ShootGame.scaleX;
    public static final float SIZE_MEDIUM = 216.00002f * ShootGame.scaleX;
    public static final float SIZE_SMALL = 158.4f * ShootGame.scaleX;
    public static final float SIZE_TINY = 122.4f * ShootGame.scaleX;
}
