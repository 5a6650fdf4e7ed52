package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TextureButton extends ImageButton {

	/**
	 * @param tbg - The texture shown when the button is up.
	 * @param tfg - The texture shown when the pointer is over the button.
	 * @param xPos - The x position of the center of the button.
	 * @param yPos - The y position of the center of the button.
	 * @param width - Desired width of the button.
	 * @param height - Desired height of the button.
	 */
	public TextureButton(TextureRegion tbg, TextureRegion tfg, float xPos, float yPos, float width, float height) {
		// setStyle below replaces the style built here with one whose images carry the requested
		// minimum size.
		super(new TextureRegionDrawable(tbg), new TextureRegionDrawable(tfg));

		ImageButtonStyle bs = new ImageButtonStyle();
		bs.imageUp = new TextureRegionDrawable(tbg);
		bs.imageOver = new TextureRegionDrawable(tfg);

		// The minimum size keeps the image from being laid out at the texture's native size.
		bs.imageUp.setMinHeight(height);
		bs.imageUp.setMinWidth(width);
		
		bs.imageOver.setMinHeight(height);
		bs.imageOver.setMinWidth(width);
		

		this.setStyle(bs);
		this.setSize(width, height);
		// xPos and yPos are the centre: centre 200 and width 100 put the left edge at 150.
		this.setPosition(xPos-width/2, yPos-height/2);
		
	}
	
	
	public TextureButton(Skin skin, String style, float xPos, float yPos, float width, float height){
		
		super(skin, style);

		this.setSize(width, height);
		this.setPosition(xPos-width/2, yPos-height/2);
		
	}
	
	/**
	 * Size and position stay at their defaults here.
	 */
	public TextureButton(Drawable drawable){
		
		super(drawable);
		
	}
	
}
