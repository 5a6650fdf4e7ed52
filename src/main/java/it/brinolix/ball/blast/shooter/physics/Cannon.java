/*
 * Assembles a cannon from three Box2D bodies, a box base and two circle wheels pinned to it with
 * revolute joints, and draws it with a recoil animation, a shadow and a control hint.
 * updateControls moves it by tilt or by dragging, as chosen by setDriver. It reads the
 * touchingCannon flag that updateTouch sets, and updateTouch tests against the position that
 * render last copied from the base body. When autoFire and active are set, render calls fire every
 * fireInterval seconds, and fire adds an upward-moving Projectile to projectiles.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;

import java.util.ArrayList;

import it.brinolix.ball.blast.shooter.ShootGame;
import it.brinolix.ball.blast.shooter.core.Assets;
import it.brinolix.ball.blast.shooter.core.SoundManager;

public class Cannon {

    private TextureAtlas atlas;
    public Vector2 position;
    OrthographicCamera camera;
    private World world;
    private TextureRegion currentFrame;

    /**
     * Projectiles from fire are only appended here; Cannon neither draws nor removes them.
     */
    public ArrayList<Projectile> projectiles = new ArrayList<Projectile>();
    private float fireTimer = 0;

    public boolean touchingCannon = false;

    private boolean recoiling;
    private float shotTime;
    private float idleTime;
    private float aimAngle;

    private Vector2 tiltVelocity;
    private boolean manualMode = false;

    private float pixelWidth;
    private float pixelHeight;
    private float worldWidth;
    private float worldHeight;

    private boolean demoVisible = true;


    private SpriteBody base;
    private CircleSpriteBody leftWheel;
    private CircleSpriteBody rightWheel;
    private Vector2 aimOrigin;
    private float aimDegrees;

    public boolean active;
    public float fireInterval = 0.2f;

    private Sprite shadow;
    private Sprite demoSprite;
    private Animation recoilAnimation;
    /**
     * Row 1 gives the wheel art number for each cannon type, indexed by type - 1: type 3 reads
     * column 2, value 5, and loads wheel5. A type outside 1 to 16 throws
     * ArrayIndexOutOfBoundsException here.
     */
    private int[][] wheelIndex = new int[][]{{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16},
                                             {6, 2, 5, 6, 7, 7, 4, 3, 2,  2,  1,  1,  6,  5,  6,  5}};

    private Vector3 touchVector;

    public boolean autoFire;

    public Cannon(World world, OrthographicCamera camera, int type, float x, float y, float designWidth, float designHeight) {

        this.world = world;
        this.camera = camera;
        touchVector = new Vector3();
        active = true;
        
        // Design sizes are scaled to pixels and then converted to world units; SpriteBody receives
        // the pixel sizes and converts them itself.
        this.pixelWidth = ShootGame.scaleX * designWidth;
        this.pixelHeight = ShootGame.scaleY * designHeight;
        this.worldWidth = ScreenToWorld.unprojectX(camera, pixelWidth);
        this.worldHeight = ScreenToWorld.unprojectX(camera, pixelHeight);

        int index = wheelIndex[1][type-1];

        atlas = Assets.getInstance().getPackAtlas();
        TextureAtlas.AtlasRegion wheelRegion = atlas.findRegion("wheel"+index);
        FixtureDef fdef2 = new FixtureDef();
        fdef2.density = 2f;
        fdef2.friction = 3.0f;
        fdef2.restitution = 0.1f;
        // The wheels sit half the base width to either side of x and half its height below y, with
        // leftWheel on the +x side. Category 2 with mask -1, which has all sixteen bits set, lets
        // them collide with every category.
        leftWheel = new CircleSpriteBody(world, camera, wheelRegion, fdef2, x + (this.worldWidth / 2), y - (this.worldHeight/2),
                pixelHeight*0.6f, (short) 2, (short) -1);
        // All three bodies get this Cannon as user data, replacing what their wrappers set, so
        // anything reading a body's user data gets the Cannon.
        leftWheel.body.setUserData(this);

        rightWheel = new CircleSpriteBody(world, camera, wheelRegion, fdef2, x - (this.worldWidth / 2), y - (this.worldHeight/2),
                pixelHeight*0.6f, (short) 2, (short) -1);
        rightWheel.body.setUserData(this);

        // Types 1 to 5 have their own base art, and every higher type uses baseT6; type 9, for
        // example, loads baseT6.
        TextureAtlas.AtlasRegion region = atlas.findRegion("baseT"+(type <= 5 ? type : 6));
        FixtureDef fdef = new FixtureDef();
        fdef.density = 1f;
        fdef.friction = 0.01f;
        fdef.restitution = 0.5f;// Make it bounce a little bit

        // Category 4 with mask 10 (bits 2 and 8). Projectiles use category 6 and mask 8, and since
        // 4 & 8 is 0, the base and a shot never collide.
        base = new SpriteBody(world, camera, region, fdef, x, y,
                pixelWidth, pixelHeight, 0, BodyDef.BodyType.DynamicBody,
                (short) 4, (short) 10);


        base.body.setUserData(this);

        RevoluteJointDef rjd = new RevoluteJointDef();
        // Anchoring at the wheel centre makes the joint an axle. With enableMotor false,
        // motorSpeed and maxMotorTorque have no effect until the motor is switched on.
        rjd.initialize(base.body, leftWheel.body, leftWheel.body.getWorldCenter());

        rjd.motorSpeed = -MathUtils.PI2;
        rjd.maxMotorTorque = 300.0f;// Set to a nonzero value to enable a torque limit
        rjd.enableMotor = false;

        // collideConnected false keeps the base and this wheel from colliding with each other,
        // even though their masks would allow it.
        rjd.collideConnected = false;
        world.createJoint(rjd);
        RevoluteJointDef rjd2 = new RevoluteJointDef();
        rjd2.initialize(base.body, rightWheel.body, rightWheel.body.getWorldCenter());

        rjd2.motorSpeed = -MathUtils.PI2;
        rjd2.maxMotorTorque = 300.0f;// Set to a nonzero value to enable a torque limit
        rjd2.enableMotor = false;
        rjd2.collideConnected = false;
        world.createJoint(rjd2);

        shadow = new Sprite(atlas.findRegion("shadowRing"));
        shadow.setSize(this.worldWidth *2f, this.worldHeight/2f);
        shadow.setOrigin(shadow.getWidth()/2, shadow.getHeight()/2);

        demoSprite = new Sprite();

        TextureRegion cannonRegion = atlas.findRegion("cannon"+type);
        // The strip is cut into six equal columns in one row, and at 0.03 s per frame the recoil
        // lasts 0.18 s.
        TextureRegion[][] tmp = cannonRegion.split(cannonRegion.getRegionWidth() / 6,
                cannonRegion.getRegionHeight() / 1);
        // Place the regions into a 1D array in the correct order, starting from the top
        // left, going across first then down. -- 1 row 6 col
        TextureRegion[] recoilFrames = new TextureRegion[6];
        int frameIndex = 0;
        for (int i = 0; i < 1; i++) {
            for (int j = 0; j < 6; j++) {
                recoilFrames[frameIndex++] = tmp[i][j];
            }
        }
        recoilAnimation = new Animation(0.03f, recoilFrames);

        position = new Vector2(x, y);

        fireInterval = ShootGame.getInstance().getPreferences().getFloat("speddfire",0.2f);

    }

    private boolean isTouching(Vector2 position) {

        if (position.dst(this.position) < (worldWidth / 2)) {
            return true;
        }

        return false;
    }


    public void setPaused(boolean paused) {

    if (paused) {
        rightWheel.body.setActive(false);
        leftWheel.body.setActive(false);
        base.body.setActive(false);
    } else {
        rightWheel.body.setActive(true);
        leftWheel.body.setActive(true);
        base.body.setActive(true);
    }
    }

    public void render(SpriteBatch batch, float timeElapsed, float inputForceX, float inputForceY) {
        Vector3 tp = touchVector.set(Gdx.input.getX(), Gdx.input.getY(), 0);
        camera.unproject(tp);

        position = new Vector2(base.body.getPosition().x, base.body.getPosition().y);

        Vector3 bodypos = new Vector3();
        bodypos.set(position.x,position.y,0);
        camera.unproject(bodypos);

        Vector3 tp2 = new Vector3();
        tp2.set(tp.x,tp.y, 0);
        camera.unproject(tp2);
        tp2.sub(bodypos);

        aimAngle = (float) -Math.atan2(tp2.y, tp2.x);
        aimDegrees = aimAngle * MathUtils.radiansToDegrees;
        if (aimDegrees < 45)
            aimDegrees = 45;
        else if (aimDegrees > 135)
            aimDegrees = 135;

        // The barrel is drawn at 90 degrees, pointing up, and fire gives the shot sprite the same
        // rotation.
        aimDegrees = 90f;
        idleTime += timeElapsed;

        base.draw(batch, timeElapsed);
        if (recoiling) {
            shotTime += timeElapsed;
            currentFrame = (TextureRegion) recoilAnimation.getKeyFrame(shotTime, false);
            // The draw starts at x - 0.35 width with origin (0.35 width, half height), so the
            // rotation pivot is (position.x, position.y + worldHeight / 2) on the base's centre
            // line.
            batch.draw(currentFrame.getTexture(),
                    position.x - worldWidth*0.35f, position.y, worldWidth*0.35f, worldHeight*1f/2f,  worldWidth, worldHeight,
                    1f, 1f,
                    aimDegrees,
                    currentFrame.getRegionX(), currentFrame.getRegionY(),
                    currentFrame.getRegionWidth(), currentFrame.getRegionHeight(),
                    false, false);
            // Once shotTime passes 0.18 s the recoil ends and the idle branch takes over.
            if (recoilAnimation.isAnimationFinished(shotTime))
                recoiling = false;
        } else {
            // Looping is off, so idleTime 0.07 gives frame 2 (0.07 / 0.03 floored), and from 0.15
            // s on the last frame, 5, is held.
            currentFrame = (TextureRegion) recoilAnimation.getKeyFrame(idleTime, false);
            batch.draw(currentFrame.getTexture(),
                    position.x - worldWidth*0.35f, position.y, worldWidth*0.35f, worldHeight*1f/2f, worldWidth, worldHeight,
                    1f, 1f,
                    aimDegrees,
                    currentFrame.getRegionX(), currentFrame.getRegionY(),
                    currentFrame.getRegionWidth(), currentFrame.getRegionHeight(),
                    false, false);

        }

        shadow.setPosition(base.body.getPosition().x-shadow.getWidth()/2,
                base.body.getPosition().y-worldHeight*1.3f);
        shadow.draw(batch);
        rightWheel.render(batch, timeElapsed);
        leftWheel.render(batch, timeElapsed);

        // demoSprite has no region until setDriver runs, and it is shown only for the first 2 s
        // of idleTime.
        if (demoVisible) {
            demoSprite.setPosition(base.body.getPosition().x - demoSprite.getWidth()/2,
                    base.body.getPosition().y -  demoSprite.getHeight());
            demoSprite.draw(batch);
        }

        if (autoFire & active) {
            // The timer uses the global frame delta rather than timeElapsed and resets to 0
            // instead of subtracting the interval. With 0.2 s and 0.016 s frames it fires on the
            // 13th frame, about every 0.208 s.
            fireTimer += Gdx.graphics.getDeltaTime();
            if (fireTimer >= fireInterval) {
                fire();
                fireTimer = 0;
            }
        }

        if (demoVisible & (idleTime > 2f))
            demoVisible = false;
    }

    public void fire() {
        shotTime = 0;
        recoiling = true;
        // Both points share position.x, so the direction is (0, viewportHeight - position.y).
        // Normalised, that is (0, 1) while the cannon is below viewportHeight, and scaling by 40
        // gives a straight-up speed of 40 units per second.
        Vector2 direction = new Vector2(position.x, camera.viewportHeight);
        direction = direction.sub(new Vector2(position.x, position.y));
        TextureRegion bulletRegion = atlas.findRegion("bullet");
        Projectile projectile = new Projectile(world, camera, bulletRegion,
                new Vector2(position.x, position.y + (worldWidth*0.8f)), worldHeight/3f);
        // The Projectile has no fixture until this call, so it must come before the shot can
        // collide.
        projectile.configureFilter();
        projectile.sprite.setRotation(aimDegrees);
        direction.nor();
        Vector2 bulletDirection = direction.scl(40);
        projectile.body.setLinearVelocity(bulletDirection);
        projectiles.add(projectile);
        SoundManager.getInstance().stopSound(SoundManager.SoundEffect.SHOOT.name());
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.SHOOT.name(),0.2f);
    }

    public void setDriver(int driver) {
        if (driver == 1) {
            demoSprite.set(new Sprite(Assets.getInstance().getSkin().getRegion("demoAcc")));
            manualMode = false;
        }
        else {
            demoSprite.set(new Sprite(Assets.getInstance().getSkin().getRegion("demoManual")));
            manualMode = true;
        }

        // The hint is three base widths wide with a 0.6 aspect, so a 2-unit base gives 6 by 3.6.
        demoSprite.setSize(worldWidth*3, worldWidth*3*0.6f);
        demoSprite.setOrigin(demoSprite.getWidth()/2, demoSprite.getHeight()/2);
    }

    public void updateTouch() {

        // The only lasting result is touchingCannon; updateControls reads it in manual mode to
        // decide whether to follow the pointer.
        touchVector.set(Gdx.input.getX(), Gdx.input.getY(), 0);
        camera.unproject(touchVector);
        aimOrigin = new Vector2(position.x, position.y);
        Vector3 p1 = new Vector3();
        p1.set(aimOrigin.x,aimOrigin.y,0);
        camera.unproject(p1);

        Vector3 tp2 = new Vector3();
        tp2.set(touchVector.x,touchVector.y, 0);
        camera.unproject(tp2);

        tp2.sub(p1);
        touchingCannon = isTouching(new Vector2(touchVector.x, touchVector.y));
    }
        public void updateControls() {

        float xAccel = Gdx.input.getAccelerometerX();

        if (!manualMode) {
            // Tilt maps to horizontal speed at -25 per accelerometer unit, so a reading of 2 gives
            // -50. The speed goes on the wheels, and the joints pull the base along.
            tiltVelocity = new Vector2(xAccel * -25f, 0);
            // do not push further against the screen edges
            if (!(base.body.getPosition().x + worldWidth > camera.viewportWidth / 2 & tiltVelocity.x > 0)
                    && !(base.body.getPosition().x - worldWidth < -camera.viewportWidth / 2 & tiltVelocity.x < 0)) {
                rightWheel.body.setLinearVelocity(tiltVelocity);
                leftWheel.body.setLinearVelocity(tiltVelocity);
            }
        } else {

            if (touchingCannon) {

                touchVector.set(Gdx.input.getX(), Gdx.input.getY(), 0);
                camera.unproject(touchVector);
                // A move is blocked only when both the current base x and the target x lie past
                // the same edge of a view centred on x = 0.
                position.x = touchVector.x;

                if (!(base.body.getPosition().x + worldWidth > camera.viewportWidth / 2 & position.x + worldWidth > camera.viewportWidth / 2)
                        && !(base.body.getPosition().x - worldWidth < -camera.viewportWidth / 2 & position.x - worldWidth < -camera.viewportWidth / 2)) {

                    float oldWheelL = leftWheel.body.getPosition().x;
                    float oldWheelR = rightWheel.body.getPosition().x;

                    // Base and wheels are teleported rather than driven. Each wheel's angle is -x
                    // / worldHeight radians, so x = 3 with worldHeight 1.5 gives -2 radians, which
                    // makes the wheels appear to roll.
                    base.body.setTransform(position.x, base.body.getPosition().y, 0);
                    rightWheel.body.setTransform(position.x - worldWidth / 2, rightWheel.body.getPosition().y, -position.x / worldHeight);
                    leftWheel.body.setTransform(position.x + worldWidth / 2, leftWheel.body.getPosition().y, -position.x / worldHeight);
                }

            }

        }

        // Zeroing the base angle on every call keeps it upright whatever torque the wheels or
        // collisions apply.
        base.body.setTransform(base.body.getPosition(), 0);
    }

}
