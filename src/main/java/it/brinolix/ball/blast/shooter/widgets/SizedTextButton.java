/*
 * A TextButton from a skin style whose given position is its center. The constructor subtracts
 * half the size, so xPos 240 with width 200 gives a left edge of 140.
 */
package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

public class SizedTextButton extends TextButton {

	public SizedTextButton(String text, Skin skin, String style, float xPos, float yPos, float width, float height) {
		super(text, skin, style);

		this.setSize(width, height);
		this.setPosition(xPos-width/2, yPos-height/2);

	}
	

	@Override
	public void setText(String newText){
	
		super.setText(newText);
	}
	

}
