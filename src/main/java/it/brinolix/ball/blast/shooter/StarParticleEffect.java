/*
 * Loads the particleW.p effect, resolving its image against a one-region atlas that holds the pack
 * atlas's "star" region, then scales it and moves it to the given position. The public effect
 * field points back to this same instance.
 */
package it.brinolix.ball.blast.shooter;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector2;

import it.brinolix.ball.blast.shooter.core.Assets;

public class StarParticleEffect extends ParticleEffect {
    private TextureAtlas atlas;

    public ParticleEffect effect;

    public StarParticleEffect(Vector2 position, float scale, int floor) {
        super();
        atlas=new TextureAtlas();
        atlas.addRegion("star", Assets.getInstance().getPackAtlas().findRegion("star"));
        load(Gdx.files.internal("data\\particles\\particleW.p"),
                atlas);
        scaleEffect(scale);
        setPosition(position.x, position.y);
        effect = this;
    }
}
