/*
 * Loads the particleF.p effect, resolving its image against a one-region atlas that holds the pack
 * atlas's "ghost" region, then scales it and moves it to the given position. The public effect
 * field points back to this same instance.
 */
package it.brinolix.ball.blast.shooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

import it.brinolix.ball.blast.shooter.core.Assets;

public class GhostParticleEffect extends ParticleEffect {
    private TextureAtlas atlas;

    public ParticleEffect effect;

    public GhostParticleEffect(Vector2 position, float scale, int floor) {
        super();
        atlas=new TextureAtlas();
        atlas.addRegion("ghost", Assets.getInstance().getPackAtlas().findRegion("ghost"));
        load(Gdx.files.internal("data\\particles\\particleF.p"),
                atlas);
        scaleEffect(scale);
        setPosition(position.x, position.y);
        effect = this;
    }
}
