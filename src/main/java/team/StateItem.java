/*
 * Holds a team's name and emblem bitmap, set only by the constructor, for StateAdapter to bind.
 */
package team;

import android.graphics.Bitmap;

public class StateItem {

	private String name;
	private Bitmap image;
	
	
	public StateItem(Bitmap image,String name) {
		
		this.name=name;
		this.image=image;
	}
	
	public Bitmap getImage()
	{
		return image;
	}
	
	
	public String getName()
	{
		return name;
	}

}
