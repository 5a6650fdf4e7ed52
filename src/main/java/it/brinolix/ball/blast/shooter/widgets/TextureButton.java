package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

public class TextureButton extends ImageButton {

	/**
	 * @param upRegion - The texture shown when the button is up.
	 * @param overRegion - The texture shown when the pointer is over the button.
	 * @param xPos - The x position of the center of the button.
	 * @param yPos - The y position of the center of the button.
	 * @param width - Desired width of the button.
	 * @param height - Desired height of the button.
	 */
	public TextureButton(TextureRegion upRegion, TextureRegion overRegion, float xPos, float yPos, float width, float height) {
		// setStyle below replaces the style built here with one whose images carry the requested
		// minimum size.
		super(new TextureRegionDrawable(upRegion), new TextureRegionDrawable(overRegion));

		ImageButtonStyle style = new ImageButtonStyle();
		style.imageUp = new TextureRegionDrawable(upRegion);
		style.imageOver = new TextureRegionDrawable(overRegion);

		// The minimum size keeps the image from being laid out at the texture's native size.
		style.imageUp.setMinHeight(height);
		style.imageUp.setMinWidth(width);
		
		style.imageOver.setMinHeight(height);
		style.imageOver.setMinWidth(width);
		

		this.setStyle(style);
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
