/*
 * Shows the players of the team chosen on the team list. onCreate reads the intent extras, sets
 * the title from the team name and a bitmap picked by list_position, reads the players.html asset
 * as text, parses that team's entry into playerItems, and hands that list to a PlayerAdapter.
 * parsePlayers must run after stateKey and playerItems are set, because it reads the one and
 * appends to the other.
 */
package team;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.live.ipl2015.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Player_Listview_activity extends Activity {

	 ListView playerList;
	 PlayerAdapter<PlayerItem> adapter;
	 ArrayList<PlayerItem> playerItems;
	 ArrayList<PlayerItem> players;
	 ArrayList<Bitmap> stateImages;
	 String playersJson;
	 String stateKey;
	 String stateName;
	
	/**
	 * Sizes the buffer from available() and decodes the bytes that read() filled as UTF-8. Returns
	 * null if opening or reading the asset throws IOException.
	 */
	public String loadPlayersHtml()
	{
		String json = null;
		
		try
		{
			InputStream is = getAssets().open("players.html");
			
			int size = is.available();
			
			byte[] buffer = new byte[size];
			
			is.read(buffer);
			
			is.close();
			
			json = new String(buffer,"UTF-8");
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	
	/**
	 * Expects an array whose first element holds an object keyed by team key, whose values are
	 * player objects carrying "pname". For example, [{"1105":{"a":{"pname":"X"}}}] with stateKey
	 * "1105" adds one item named X. Values that are not objects are skipped, and a missing team
	 * key adds nothing. A JSONException stops parsing but keeps the items already added. A
	 * NullPointerException is swallowed silently.
	 */
	public void parsePlayers(String json)
	{
		try
		{
			JSONArray jarray = new JSONArray(json);
			
			// getString returns the element as text whether it is a string or a nested object, so
			// re-parsing it here handles both forms.
			String obj = jarray.getString(0).toString();
			
			JSONObject jobj = new JSONObject(obj);
			
			if(jobj.has(stateKey))
			{
				JSONObject players = new JSONObject(jobj.getString(stateKey));
				

				Iterator<?> keys = players.keys();
				
				while(keys.hasNext())
				{
					String key = (String) keys.next();
					
					if(players.get(key) instanceof JSONObject)
					{
						JSONObject playerobj = new JSONObject(players.get(key).toString());
						
						// Every player gets the same placeholder drawable p_no, since no picture
						// is read from the data.
						playerItems.add(new PlayerItem(BitmapFactory.decodeResource(getResources(),R.drawable.p_no),playerobj.getString("pname")));
					}
				}
				
				
			}
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		catch(NullPointerException e)
		{
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.player_listview_activity_layout);
		
		stateImages = new ArrayList<Bitmap>();
		
		Intent intent = getIntent();
		stateKey = intent.getStringExtra("position");
		stateName = intent.getStringExtra("statename");
		// Defaults to -1 when the extra is absent. The stateImages lookup below would then throw
		// IndexOutOfBoundsException.
		int list_position = intent.getIntExtra("list_position", -1);
		
		// This order must match the team list screen, because list_position picks the title image
		// by index.
		stateImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.blr));
		stateImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.che));
		stateImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.del));
		stateImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.hyd));
		stateImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.kol));
		stateImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.mum));
		stateImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.pjb));
		stateImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.raj));
		
		TextView title_name = (TextView)findViewById(R.id.title_name);
		ImageView title_image = (ImageView)findViewById(R.id.title_image);
		
		title_name.setText(stateName);
		title_image.setImageBitmap(stateImages.get(list_position));
	
		// Must exist before parsePlayers appends to it. The adapter later shows this same list.
		playerItems=new ArrayList<PlayerItem>();
		
		playerList=(ListView)findViewById(R.id.player_list);
		players=new ArrayList<PlayerItem>();
		
		playersJson = loadPlayersHtml();
		
		parsePlayers(playersJson);
		
		adapter=new PlayerAdapter<PlayerItem>(getApplicationContext(),playerItems);
		playerList.setAdapter(adapter);
		
	}

}
