/*
 * Fills a ListView with one row per PlayerItem, showing each player's bitmap and name in a row
 * inflated from player_listview_adapter_layout. The list is stored as PlayerItem, but getItem
 * casts each entry to T and bindView casts it back, so the adapter only works when T is
 * PlayerItem, which is how the player screen uses it. Row views are recycled, and each one carries
 * a view holder in its tag.
 */
package team;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.ipl2015.R;

import java.util.ArrayList;

public class PlayerAdapter<T> extends BaseAdapter{
	
	/**
	 * The constructor replaces this empty list with the caller's list reference, so rows show
	 * whatever that list holds when getCount and getView run.
	 */
	private ArrayList<PlayerItem> items=new ArrayList<PlayerItem>();
	private LayoutInflater inflater;
	private Context context;
	
	public PlayerAdapter(Context context,ArrayList<PlayerItem> items) {

		this.context=context;
		this.inflater=LayoutInflater.from(context);
		this.items=items;
	}


	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public T getItem(int position) {
		
		return (T) items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
         PlayerViewHolder viewHolder=null;
		 
		 // A null convertView means there is no recycled row. A new row is inflated and its holder
		 // built once and stored in the tag, so later reuse skips findViewById.
		 if(convertView==null)
		 {
			 convertView=inflater.inflate(R.layout.player_listview_adapter_layout, null);
			 
			 viewHolder=new PlayerViewHolder();
			 viewHolder.image=(ImageView)convertView.findViewById(R.id.player_image);
			 viewHolder.name=(TextView)convertView.findViewById(R.id.player_name);
			 	 
			 convertView.setTag(viewHolder);
		 }
		 
		 // The holder is read from the tag rather than the local, because on a recycled row the
		 // local is still null.
		 bindView(getItem(position), (PlayerViewHolder)convertView.getTag());
		 
		return convertView;
	}
	
	protected class PlayerViewHolder
	{
		private TextView name;
		private ImageView image;
		
	}
	
	private void bindView(T rowItem,PlayerViewHolder viewHolder)
	{
		// If T is anything other than PlayerItem, this cast throws ClassCastException.
		PlayerItem item=(PlayerItem) rowItem;
		
		viewHolder.image.setImageBitmap(item.getImage());
		viewHolder.name.setText(item.getName());
	}

}
