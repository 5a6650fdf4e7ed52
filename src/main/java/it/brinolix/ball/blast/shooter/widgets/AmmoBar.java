/*
 * Draws a horizontal fill gauge with a SpriteBatch: a fixed background sprite, a fill sprite whose
 * width comes from a unit count, and optional square end caps. The constructor splits the given
 * width into capacity equal units. setFilled and setCapacity only change the stored fill width,
 * and render applies it to the fill sprite on each draw.
 */
package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class AmmoBar {

	private Sprite leftCap, rightCap;
	private float totalWidth;
	public int capacity;

	private Sprite backgroundSprite, fillSprite;
	private float unitWidth;
	private float barHeight;
	private float fillWidth;
	
	public AmmoBar(OrthographicCamera camera,TextureRegion tcapLeft, TextureRegion tfillSprite, TextureRegion tbackgroundSprite, int capacity, float x, float y, float width, float height){

			if(tcapLeft != null){
				leftCap = new Sprite(tcapLeft);
				// Caps are 1.2 times the bar height and start 0.1 height below the bar, so they
				// overhang it by 0.1 height above and below. Horizontally the left cap spans x -
				// 0.5h to x + 0.7h. Both caps reuse the same region.
				leftCap.setPosition((x-height/2), (y-height*0.2f/2));
				leftCap.setSize(height*1.2f, height*1.2f);
				rightCap = new Sprite(tcapLeft);
				rightCap.setPosition((x+width-height/2), (y-height*0.2f/2));
				rightCap.setSize(height*1.2f, height*1.2f);
          }
        totalWidth = width;
        this.capacity = capacity;



		backgroundSprite = new Sprite(tbackgroundSprite);
		backgroundSprite.setPosition(x, y);
		backgroundSprite.setSize(width, height);


		fillSprite = new Sprite(tfillSprite);
		fillSprite.setPosition(x, y);
		fillSprite.setSize(0.01f, height);

		// Width per unit: for width 200 and capacity 10, each unit is 20.
		unitWidth = width/capacity;
		barHeight = height;
		fillWidth = 0;
	}
	
	public void render(SpriteBatch spriteBatch, float f){

		backgroundSprite.draw(spriteBatch);

		// The size is applied here, so fill changes show on the next render. Drawing background,
		// then fill, then caps layers them in that order.
		fillSprite.setSize(fillWidth, barHeight);
		fillSprite.draw(spriteBatch);
        if(leftCap != null){
            leftCap.draw(spriteBatch);
            rightCap.draw(spriteBatch);
        }

	}
	
	public void setFilled(int percentage){

		// Takes a unit count, not a percent of 100. With unitWidth 20 and capacity 10,
		// setFilled(4) gives 80, and setFilled(12) is capped to 200, the full width.
		fillWidth = (percentage*unitWidth);
		if(percentage >= capacity){

			fillWidth = capacity*unitWidth;
			
		}

	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
		// Recomputes the unit size from the width given at construction and empties the bar, so
		// setFilled must be called again.
		unitWidth = (totalWidth/capacity);
		fillWidth = 0;
	}
}
