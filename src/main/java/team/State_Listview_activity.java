/*
 * Lists eight teams, each with an emblem and a name. Tapping a row opens Player_Listview_activity
 * with three extras: the team key as a string, the team name, and the row position. The tapped
 * position indexes states, stateKeys and the next screen's stateImages, so all three lists must
 * stay equal in length and order.
 */
package team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.live.ipl2015.R;

import java.util.ArrayList;

public class State_Listview_activity extends Activity{

	 ListView stateList;
	 StateAdapter<StateItem> adapter;
	 ArrayList<StateItem> states;
	 ArrayList<Integer> stateKeys;
	 
	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout name is spelled exactly as the resource is declared.
		setContentView(R.layout.satate_listview_activity_layout);
		stateList=(ListView)findViewById(R.id.state_list);
		states=new ArrayList<StateItem>();
		
		// keys of each team's entry in players.html, in the same order as the list
		stateKeys = new ArrayList<Integer>();
		stateKeys.add(1105);
		stateKeys.add(1108);
		stateKeys.add(1109);
		stateKeys.add(1379);
		stateKeys.add(1106);
		stateKeys.add(1111);
		stateKeys.add(1107);
		stateKeys.add(1110);
		
		// Keep this order in step with stateKeys and with stateImages in
		// Player_Listview_activity. The tapped position indexes all three.
		states.add(new StateItem(BitmapFactory.decodeResource(getResources(), R.drawable.blr),"Bangalore"));
		states.add(new StateItem(BitmapFactory.decodeResource(getResources(), R.drawable.che),"Chennai"));
		states.add(new StateItem(BitmapFactory.decodeResource(getResources(), R.drawable.del),"Delhi"));
		states.add(new StateItem(BitmapFactory.decodeResource(getResources(), R.drawable.hyd),"Hyderabad"));
		states.add(new StateItem(BitmapFactory.decodeResource(getResources(), R.drawable.kol),"Kolkata"));
		states.add(new StateItem(BitmapFactory.decodeResource(getResources(), R.drawable.mum),"Mumbai"));
		states.add(new StateItem(BitmapFactory.decodeResource(getResources(), R.drawable.pjb),"Punjab"));
		states.add(new StateItem(BitmapFactory.decodeResource(getResources(), R.drawable.raj),"Rajasthan"));
		
		// The adapter and the click handler share this list, so an entry's index is the same in
		// both.
		adapter=new StateAdapter<StateItem>(getApplicationContext(), states);
		stateList.setAdapter(adapter);
		
		stateList.setOnItemClickListener
		(
				new AdapterView.OnItemClickListener() 
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
						Intent intent = new Intent(getApplicationContext(),Player_Listview_activity.class);
						// The key is sent as a string because the player screen reads it with
						// getStringExtra and uses it as a JSON object key. For example, tapping
						// position 3 sends "1379".
						intent.putExtra("position",stateKeys.get(position).toString());
						intent.putExtra("statename", states.get(position).getName());
						// Sending the raw position lets the player screen pick the matching emblem
						// from its own image list.
						intent.putExtra("list_position", position);
						startActivity(intent);
					}
				}
	    );
	}

}
