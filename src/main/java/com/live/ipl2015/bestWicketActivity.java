package com.live.ipl2015;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.live.ipl2015.codec.HttpUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity shows the best-wickets leader-board and caches the fetched data in a local file.
 */
public class bestWicketActivity extends Activity implements Runnable {
	WebView webView;
	Boolean fetchSucceeded;
	RelativeLayout container;
	LinearLayout progressBar;
	/**
	 * Only buildRows sets this, from the first JSON object. onPostExecute swaps in fetched data
	 * only when it is true.
	 */
	Boolean dataValid = false;  //Flag to indicate that the data reterieved from the webservice is good.

	String seriesKey = ""; //This variable contains the series key. It is substituted into the service url.


	// AdMob banner
	private AdView adView;
	AdRequest adRequest;

	String header = "";
	String html = "";
	LoadingDialog progressDialog;

	InputStream in = null;
	FileInputStream fin = null;
	InputStreamReader reader = null;
	/**
	 * Filled in by startLoading. It stays empty if building the address throws.
	 */
	String url = "";

	JSONArray rows;
	FileOutputStream out = null;
	OutputStreamWriter writer = null;




	/**
	 * Method to build the HTML content from the JSON array in data.
	 * The first object carries the _success__ flag that marks the data as valid.
	 * @return the header followed by the table rows
	 */
	String buildRows(String data){
		// Cleared on every call so a result from a previous page cannot leak through.
		dataValid = false;
		StringBuilder sb = new StringBuilder("");
		String classStr = "";


		try {
			rows = new JSONArray(data);

			for (int i = 0 ; i < rows.length() ; i++){			
				classStr = "odd";			
				// Index 0 (rank 1) gets "even", index 1 gets "odd", and so on.
				if ((i % 2) == 0){
					classStr = "even";
				}

				JSONObject jo = rows.getJSONObject(i);
				int rowStart = sb.length();
				try {
					// Only the first object can mark the data valid. A missing key leaves it
					// invalid.
					if ((i == 0) && (jo.has("_success__"))){
						dataValid = jo.getBoolean("_success__");
					}

					sb.append("<tr class='" + classStr + "'>");

					// Rank plus player plus four stats makes six columns, which the No Data
					// colspan must match.
					sb.append("<td style='height: 50px;padding-right:2px;'><div class='rank_digit'>" + (i + 1) + "</div></td>");
					sb.append("<td style='text-align: left;padding-left: 2px;'>" + TextUtils.htmlEncode(jo.getString("p")) + "</td>");
					sb.append("<td class='highColumn'>" + TextUtils.htmlEncode(jo.getString("wt")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(jo.getString("rg")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(jo.getString("ob")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(jo.getString("e")) + "</td>");
					sb.append("</tr>");
				} catch (Exception ex){
					// A row missing a field is dropped whole, so the table stays well formed.
					sb.setLength(rowStart);
					Log.e("Ex", ex.getMessage());
				}
			}

		} catch (JSONException jse){			
			jse.printStackTrace();
		}

		//if the data is not valid write the special message, else close the table
		sb.append(!dataValid ? "<tr><td colspan='6' style='text-align:center;'>No Data</td></tr>" : "</tbody></table></div></body></html>");

		// Closing tags are added only for valid data. Example: two objects whose first has
		// _success__ true give ranks 1 and 2 and a closed table.
		return header + sb.toString();
	}



	void startLoading() {
		try{
			// Uses f() where the score screen uses e(). Every occurrence of t() is replaced with
			// seriesKey.
			url = com.google.ads.b.a.a.f().replace(com.google.ads.b.a.a.t(), seriesKey);
		} catch (Exception ex){

		}


		// Opened before the worker starts so that the handler or task can close it.
		progressDialog = LoadingDialog.show(this, "", null, true);

		/*-- Google admob starts*/
		try {  
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);


			// Build the ad request with the test device id
			adView.setBackgroundColor(Color.parseColor("#009661"));
			adRequest = new AdRequest.Builder()
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

			// container comes from onCreate and must be set before this call.
			container.addView(adView, params);  
		} catch (Exception ex){

		}

		// run() loads the cached page on this new thread.
		new Thread(this).start();
		fetchSucceeded = false;
	}

	public void saveToFile(String file, String data){
		try {
			// MODE_PRIVATE overwrites the previous cache for this series.
			out = openFileOutput(file, Context.MODE_PRIVATE);

			FileUtil.writeBytes(com.google.ads.b.a.a.encrypt(data.getBytes()), out);
			out.close();
		} catch (Exception e) {

			Log.e("WriteToLocalERR", e.getMessage());

		}
	}

	/**
	 * Method to load the html content to the webview from the cached data of the series.
	 * This method is called on preload to pre-load the HTML in the webview.
	 * This avoids the webview showing the blank page when the user navigate back from another activity.
	 */
	void loadHtml(){
		try {
			// The "j7" suffix keeps this screen's cache apart from the runs screen's "j6" file.
			html = buildRows(decodeBytes(readCache(seriesKey + "j7")));
		} catch (Exception ex){			
		}

		if (html == null){
			html = "";
		}

		// The WebView must be driven from the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			}
		});
	}

	/**
	 * method to decode the cached data
	 * @param data
	 * @return the decoded text, or an empty string on failure
	 */
	private String decodeBytes(byte[] data){
		try {
			// Any exception yields an empty string. new String matches the default charset that
			// saveToFile encodes with.
			byte[] decrypted = com.google.ads.b.a.a.decrypt(data);

			return new String(decrypted);
		} catch (Exception ex){
			ex.printStackTrace();
		}

		return "";
	}

	/*
	 * Read resource from assets
	 */
	public byte[] readAsset(String file){
		byte[] buffer = null;
		try {
			// The bundled fallback lives under data/ with the cache file's name. The result is
			// null on failure.
			AssetManager am = getAssets();
			in = am.open("data/" + file);

			try {
				buffer = FileUtil.readBytes(in);
			} finally {
				in.close();
			}

		} catch (Exception ex) {
		}

		return buffer;
	}

	////Script to fetch the data from the online service
	public String fetchScore(){
		fetchSucceeded = false;
		String data = "";
		try {
			// The time suffix makes each request URL unique.
			data =  HttpUtil.fetchLines(url + "?" + System.currentTimeMillis());


			//Logic to store to file
			if (data.contains("_success__")){
				String json = data;
				// The marker is only a substring test. buildRows still decides validity from the
				// parsed first object.
				data = buildRows(json);
				//Store the data to file if data received valid
				if (dataValid) {
					saveToFile(seriesKey + "j7", json);
				}
			} else {
				dataValid = false;
			} 

			// Set even when the marker is absent, so no network toast appears for bad data.
			fetchSucceeded = true;

		} catch (Exception he) {
			//Exception raised. Signal network disconnection
			fetchSucceeded = false;		
		}


		return data;
	}

	/**
	 * Method to read the local file specified, falling back to the asset of the same name
	 * @param file
	 * @return
	 */
	public byte[] readCache(String file){

		byte[] buffer;

		try {
			// A missing file is an IOException, so the asset copy is used instead.
			fin = this.openFileInput(file);

			buffer = FileUtil.readBytes(fin);		

			fin.close();
		} catch (IOException ex) {
			//No cache found
			buffer = readAsset(file);
		}


		return buffer;
	}

	//Async task to prefetch the score data from remote site
	private class WicketLoadTask extends AsyncTask<String, Integer, String> {




		protected String doInBackground(String... urls) {

			try {
				// Runs in the background and writes the shared html and flags.
				html = fetchScore();
			} catch (Exception ex){
				fetchSucceeded = false;		
			}


			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			html = result;
			// Otherwise the cached page already shown is kept.
			if (fetchSucceeded && dataValid){
				webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			}

			try {
				if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();	
				}	
			} catch (Exception ex){

			}


			if (fetchSucceeded == false){
				//Exception raised. Signal network disconnection
				Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_SHORT).show();			
			}

			// Always hidden once the task ends.
			progressBar.setVisibility(View.GONE);
		}


	}
	/*End Async task*/

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
				// Closes the dialog that startLoading opened.
				if (!header.equals("")){
					progressDialog.dismiss();
				}
			} catch (Exception ex){
			}


			//Perform pre-fetch in background
			try {
				/*
				 * No online refresh for the ipl and cmp series
				 */
				if ((!seriesKey.equals("ipl")) && (!seriesKey.equals("cmp"))){

					// The ipl and cmp types never reach here and only show cached or asset data.
					progressBar.setVisibility(View.VISIBLE);

					//Fetch fresh data from the webservice.
					(new WicketLoadTask()).execute();
				}

			} catch (Exception ex){
				//Error while performing the pre-fetch.
				progressBar.setVisibility(View.GONE);
			}

			try {
				// Throws, and is ignored, if the banner was not built.
				adView.loadAd(adRequest);
			} catch (Exception ex){

			}

		}
	};


	@Override
	public void run() {

		// Load the cached data, then continue on the UI thread.
		try {
			loadHtml();
			// Sent after loadHtml posts its page, so the cached page is shown before the fetch
			// begins.
			handler.sendEmptyMessage(0);

		} catch (Exception ex) {

		}
	}


	/**
	 * 5 * 60 * 1000 = 300000 ms, five minutes.
	 */
	int refreshInterval = 5 * 60 * 1000;
	int cacheExpiry = 5 * 60 * 1000;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);

		webView = (WebView)findViewById(R.id.wvScore);

		container = (RelativeLayout)findViewById(R.id.llScore);

		// Read from choiceActivity's static field when the screen is created.
		seriesKey = choiceActivity.selectedSeries;

		progressBar = (LinearLayout)findViewById(R.id.llProgressBar);
		progressBar.setVisibility(View.GONE);

		// Must be ready before startLoading because the worker builds the page with it.
		header = getResources().getString(R.string.h7) +
				"<tr class='heading'>" +
				"<td colspan='2' width='49%' style='text-align: left;padding-left: 5px;'>Player</td>" +
				"<td class='highColumn' width='10%'>W</td>" +
				"<td width='10%'>Run</td>" +
				"<td width='10%'>O</td>" +
				"<td width='10%'>Econ</td>" +
				"</tr>";

		try {
			startLoading();
		} catch (Exception ex){

		}

		//-- google analytics
		try {
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			Tracker mTracker = application.getTracker();
			mTracker.setScreenName("Inn Best Wicket: " + choiceActivity.selectedSeriesName + " " + seriesKey);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public void onDestroy(){
		try {
			if (adView != null){      
				adView.destroy();
			}

			// The ad is destroyed before the activity itself.
			super.onDestroy();
		} catch (Exception ex){}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back closes this screen and swallows the key event.
			finish();

			return true;
		} 

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		try {
			if (adView != null){ adView.pause();	}  	      
			super.onPause();
		} catch (Exception ex){}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			if (adView != null)adView.resume();	

		} catch (Exception ex){}
	}

	@Override
	public void onStart() {
		super.onStart();

		//-- Google analaytics
		try {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		} catch (Exception ex){}
	}

	@Override
	public void onStop() {
		super.onStop();

		//--Google analytics
		try {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception ex){}
	}
}
