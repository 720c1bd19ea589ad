/*
 * Fills a ListView with one row per StateItem, showing its bitmap and name in a row inflated from
 * state_listview_adapter_layout. Unlike PlayerAdapter, it stores entries as T, so getItem needs no
 * cast, but bindView casts T to StateItem and throws ClassCastException for any other type. Rows
 * are recycled with a view holder kept in each row's tag.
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

public class StateAdapter<T> extends BaseAdapter{
	
	private ArrayList<T> items=new ArrayList<T>();
	private LayoutInflater inflater;
	private Context context;
	
	public StateAdapter(Context context,ArrayList<T> items) {

		this.context=context;
		this.inflater=LayoutInflater.from(context);
		// Keeps the caller's list reference, not a copy, so the activity's states list is what
		// gets displayed.
		this.items=items;
	}


	@Override
	public int getCount() {
		
		return items.size();
	}

	@Override
	public T getItem(int position) {
		
		return  items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so the click handler's position and id are equal.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
         StateViewHolder viewHolder=null;
		 
		 // A new row is inflated and its holder built only when no recycled view is passed in.
		 // Otherwise the existing holder is reused.
		 if(convertView==null)
		 {
			 convertView=inflater.inflate(R.layout.state_listview_adapter_layout, null);
			 
			 viewHolder=new StateViewHolder();
			 viewHolder.image=(ImageView)convertView.findViewById(R.id.state_image);
			 viewHolder.name=(TextView)convertView.findViewById(R.id.state_name);
			 	 
			 convertView.setTag(viewHolder);
		 }
		 
		 // The holder comes from the tag, since the local viewHolder stays null for recycled rows.
		 bindView(getItem(position), (StateViewHolder)convertView.getTag());
		 
		return convertView;
	}
	
	protected class StateViewHolder
	{
		private TextView name;
		private ImageView image;
		
	}
	
	private void bindView(T rowItem,StateViewHolder viewHolder)
	{
		StateItem item=(StateItem) rowItem;
		
		viewHolder.image.setImageBitmap(item.getImage());
		viewHolder.name.setText(item.getName());
	}

}
