/*
 * A skin-styled scene2d Window, sized on construction and positioned so that xPos, yPos is its
 * center rather than its bottom-left corner.
 */
package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Window;

public class SizedWindow extends Window{

	public SizedWindow(String windowName, Skin skin, String style, float xPos, float yPos, float width , float height){
		
		super(windowName, skin, style);	
		
		this.setSize(width, height);
		this.setPosition(xPos - width/2, yPos-height/2);
		
		
	}
	
}
