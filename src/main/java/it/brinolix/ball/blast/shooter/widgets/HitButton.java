/*
 * A scene2d button sized and centered on a given point, with a manual hit test for touch
 * coordinates and methods that fire synthetic touch events at itself.
 */
package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.TimeUtils;

public class HitButton extends Button {

	private float width, height, rightEdge, topEdge, centerX, centerY;
	/**
	 * Static, so the debounce is shared: after any HitButton reports a hit, isTouched returns
	 * false for every HitButton for the next 100 ms.
	 */
	private static long lastTouchTime;

	public HitButton(Skin skin, String style, float centerX, float centerY, float width, float height) {
		setSkin(skin);
		this.setStyle(skin.get(style, Button.ButtonStyle.class));

		this.width = width;
		this.height = height;
		this.centerX = centerX;
		this.centerY = centerY;
		this.rightEdge = centerX + width;
		this.topEdge = centerY + height;
		this.setSize(width, height);
		this.setPosition(centerX-width/2, centerY-height/2);


	}

	public boolean isTouched(Vector3 touch){

			float x = touch.x;
			float y = touch.y;

			// rightEdge minus half the width equals centerX plus half the width, so this tests the
			// open box centered on (centerX, centerY). Points on its border miss.
			if(x > (centerX - width/2) && x < (rightEdge - width/2) && y > (centerY - height/2) && y < (topEdge - height/2)){


				if(TimeUtils.millis() - lastTouchTime > 100){

					lastTouchTime = TimeUtils.millis();

					return true;

				}
			}
			
			return false;

	}
	
	public void touchDown(){
		
		// Fired through this actor, so its own listeners handle the press as if it had been
		// touched.
		InputEvent event = new InputEvent();
		event.setType(InputEvent.Type.touchDown);
		this.fire(event);
		
	}
	
	public void touchUp(){
		
		InputEvent event = new InputEvent();
		event.setType(InputEvent.Type.touchUp);
		this.fire(event);
		
	}




}
