/*
 * A scene2d group whose size equals each child image's size, with each image centered on the
 * group's origin point by offsetting it half its size. The getOrigin overrides report that origin
 * shifted down and left by half an item.
 */
package it.brinolix.ball.blast.shooter.widgets;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class CenteredGroup extends WidgetGroup {

	private float cachedOriginX;
	private float itemWidth;
	private float itemHeight;
	
	public CenteredGroup(float xPos, float yPos, float width, float height){
		
		super();
		super.setSize(width, height);
		super.setPosition(xPos, yPos);		
		itemWidth = width;
		itemHeight = height;
		
	}
	
	public void addImage(TextureRegion region){
		
		Image img = new Image(region);
		img.setSize(itemWidth, itemHeight);
		// Uses super.getOriginX/Y to skip the overrides, so the half-size offset is subtracted
		// once, not twice.
		img.setPosition(super.getOriginX()-itemWidth/2, super.getOriginY()-itemHeight/2);
		
		addActor(img);
	}
	
	@Override
	public float getOriginX(){
		
		cachedOriginX = super.getOriginX()-itemWidth/2;
		return cachedOriginX;

	}
	
	@Override
	public float getOriginY(){
		
		return super.getOriginY()-itemHeight/2;

	}

}
