/*
 * Adds a collect sound to a circle sprite body used as a pickup. Its user data is this Coin, so
 * the contact listener, which compares exact classes, recognises it, disables it and calls
 * onCollect when it touches a cannon.
 */
package it.brinolix.ball.blast.shooter.physics;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import it.brinolix.ball.blast.shooter.core.SoundManager;

public class Coin extends CircleSpriteBody {
    public Coin(World world, OrthographicCamera camera, TextureRegion textureRegion, FixtureDef def, float spawnX, float spawnY, float circleRadius, short categoryBits, short mask){
        super(world, camera, textureRegion, def, spawnX, spawnY, circleRadius, categoryBits, mask);
        body.setUserData(this);
    }

    /**
     * Stops the coin sound before replaying it at volume 0.4, so quick pickups restart it instead
     * of layering.
     */
    public void onCollect(){
        SoundManager.getInstance().stopSound(SoundManager.SoundEffect.COINS.name());
        SoundManager.getInstance().playSound(SoundManager.SoundEffect.COINS.name(), 0.4f);
    }
}
