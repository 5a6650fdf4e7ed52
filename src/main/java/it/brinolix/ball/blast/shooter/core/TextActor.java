/*
 * Draws a string as a centered row of fixed-size tinted glyph images from the shared font atlas,
 * with an optional star after it. configure or setText stores the text and rebuilds one drawable
 * per character. draw then places each glyph in a cell sized from the first character, so
 * configure must run before the first draw.
 */
package it.brinolix.ball.blast.shooter.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import it.brinolix.ball.blast.shooter.physics.ScreenToWorld;

public class TextActor extends Actor {
    private float x;
    private float y;
    private Assets assets;
    private OrthographicCamera camera;
    private Drawable[] glyphDrawables;
    private float scale;
    private String text;
    private boolean visible;
    private float glyphHeight;
    private float glyphWidth;
    private boolean showStar;
    private Image star;
    private Color tint;

    public TextActor(OrthographicCamera camera, Assets assets,Color tint) {
        this.assets=assets;
        this.camera=camera;
        this.visible=true;
        this.tint=tint;

    }

    /**
     * The loop fills every position but the last, which the next statement fills, so text must
     * hold at least one character.
     */
    private void rebuildGlyphs()
    {
        glyphDrawables=new Drawable[text.length()];
        for(int i=0;i<text.length()-1;i++) {
            String glyph=text.substring(i,i+1);
            glyphDrawables[i]= Utils.createDrawable(assets.getRegion(charCode(glyph)),tint);
        }
        glyphDrawables[text.length()-1]=Utils.createDrawable(assets.getRegion(charCode(text.substring(text.length()-1))),tint);

        // All glyph cells take the first character's size, passed through ScreenToWorld.unprojectX
        // with the camera, so every glyph is stretched to that same cell.
        this.glyphHeight=ScreenToWorld.unprojectX(camera,glyphDrawables[0].getMinHeight());
        this.glyphWidth=ScreenToWorld.unprojectX(camera,glyphDrawables[0].getMinWidth());
    }

    private static int charCode(String character) {

        return character.charAt(0);

    }
    public void configure(float x, float y, float scale, String text) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.text=text;
        rebuildGlyphs();

    }

    /**
     * Each call with true creates a new star image. false only hides the star and keeps any
     * earlier image.
     */
    public void setStarred(boolean starred)
    {
        if(starred)
            this.star=new Image(assets.getSkin().getRegion("star"));
        this.showStar=starred;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        String text_ = text;
        float h = glyphHeight * scale;
        float w = glyphWidth * scale;
        // For "AB" the row starts at -w, so the glyphs' lower-left corners fall at x - w/2 and x +
        // w/2, and ypos centers them on y.
        float xpos = -(text_.length() * w) / 2;
        float ypos = y - h / 2;
        char[] chars = text_.toCharArray();
        if(!visible)
            return;
        for (int i = 0; i < chars.length; i++) {
            Drawable d = glyphDrawables[i];
            d.draw(batch, x + xpos + w / 2, ypos, w, h);
            xpos += w;
        }
        // After the loop xpos is one cell past the last glyph's offset; with the same half-cell
        // shift as the glyphs, the star sits right of the text, w by w.
        if(showStar)
        {
            star.setSize(w,w);
            star.setPosition(x+xpos+w/2,y);
            star.draw(batch,parentAlpha);
        }


    }

    public void setText(String text) {
        this.text=text;
        rebuildGlyphs();
    }

    @Override
    public void setVisible(boolean visible) {
        this.visible=visible;
    }
}
