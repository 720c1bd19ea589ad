package team;

import android.graphics.Bitmap;

/**
 * Pairs a team image with its display name. Both are set only in the constructor.
 */
public class StateItem {

	private String name;
	private Bitmap image;
	
	
	public StateItem(Bitmap point_image,String point_name) {
		
		name=point_name;
		image=point_image;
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
