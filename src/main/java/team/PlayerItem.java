/*
 * Holds a player's name and bitmap, set only by the constructor (image first, then name), for
 * PlayerAdapter to bind.
 */
package team;

import android.graphics.Bitmap;

public class PlayerItem {

	private String name;
	private Bitmap image;
	
	
	public PlayerItem(Bitmap image,String name) {
		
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
