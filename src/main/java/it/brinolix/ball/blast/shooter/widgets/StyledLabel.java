package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class StyledLabel extends Label {

	/**
	 * @param text - Text to be displayed by the label.
	 * @param style - Label formatting style.
	 * @param x - x-coordinate to set the label's position, based on its bottom left coordinate.
	 * @param y - y-coordinate to set the label's position, based on its bottom left coordinate.
	 * @param width - Desired width of the label.
	 * @param height - Desired height of the label.
	 * @param align - Alignment of the text within the label bounds, e.g. Align.left or Align.right.
	 */
	public StyledLabel(CharSequence text, LabelStyle style, float x, float y, float width, float height, int align) {
		// Unlike the sized buttons and window, x and y are the bottom-left corner, not the centre.
		super(text, style);
		this.setPosition(x, y);
		this.setSize(width, height);
		this.setAlignment(align);
	}
	

	@Override
	public void setText(CharSequence text){
		
		super.setText(text);
		
	}
	

}
