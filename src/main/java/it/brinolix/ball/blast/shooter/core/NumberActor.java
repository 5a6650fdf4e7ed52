/*
 * Draws a non-negative integer as a centered row of tinted digit images from the shared font
 * atlas, optionally followed by a star from the skin. The constructor builds one drawable per
 * digit 0 to 9 and a single cell size. configure sets position, scale and value, and draw lays out
 * the digits on each frame.
 */
package it.brinolix.ball.blast.shooter.core;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;

import it.brinolix.ball.blast.shooter.physics.ScreenToWorld;

public class NumberActor extends Actor {
    private float x;
    private float y;
    private float scale;
    private int value;
    private boolean showStar;
    private Image star;
    private boolean visible;
    private Drawable[] digitDrawables;
    private float digitHeight;
    private float digitWidth;

    public NumberActor(OrthographicCamera camera, Assets assets, Color tint,boolean showStar) {
        this.showStar=showStar;
        if(showStar)
            this.star=new Image(assets.getSkin().getRegion("star"));
        this.visible=true;
        this.digitDrawables=new Drawable[10];
        for(int i=0;i<10;i++) {

            digitDrawables[i]= Utils.createDrawable(assets.getRegion(charCode(String.valueOf(i))),tint);
        }
        // Every digit cell takes the size of digit 0's drawable, passed through
        // ScreenToWorld.unprojectX with the camera.
        this. digitHeight=ScreenToWorld.unprojectX(camera,digitDrawables[0].getMinHeight());
        this. digitWidth=ScreenToWorld.unprojectX(camera,digitDrawables[0].getMinWidth());
    }



    /**
     * Returns the UTF-16 code of the first character, e.g. 55 for "7", which is the index
     * getRegion expects.
     */
    public static int charCode(String character) {

        return character.charAt(0);

    }

    public TextureRegion getDigitRegion(int digit)
    {
        return Assets.getInstance().getRegion(charCode(String.valueOf(digit)));
    }



    public void configure(float x, float y, float scale, int value) {
        this.x = x;
        this.y = y;
        this.scale = scale;
        this.value=value;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        String digits = String.valueOf(value);
        float h = digitHeight * scale;
        float w = digitWidth * scale;
        // The row starts half its width left of x. For value 42 the digits are drawn from x - w/2
        // and x + w/2, and ypos centers them vertically on y.
        float xpos = -(digits.length() * w) / 2;
        float ypos = y - h / 2;
        char[] chars = digits.toCharArray();
        if(!visible)
            return;
        for (int i = 0; i < chars.length; i++) {
            // Parses the digit character back to 0–9 to pick its drawable. value must not be
            // negative, because a minus sign makes parseInt throw.
            Drawable d = digitDrawables[Integer.parseInt(""+chars[i])%10];
            d.draw(batch, x + xpos + w / 2, ypos, w, h);
            xpos += w;
        }
        if(showStar)
        {
            star.setSize(w,w);
            star.setPosition(x+xpos,y);
            star.draw(batch,parentAlpha);
        }


    }


    @Override
    public void setVisible(boolean visible) {
        this.visible=visible;
    }
}
