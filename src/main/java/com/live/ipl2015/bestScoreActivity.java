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

import com.google.android.gms.ads.AdListener;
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
 * The activity shows the highest-runs leader-board and caches the fetched data in a local file.
 */
public class bestScoreActivity extends Activity implements Runnable {
	/**
	 * Written on the worker thread in loadHtml and read on the UI thread; only loadDataWithBaseURL
	 * calls use it.
	 */
	WebView webView;
	Boolean fetchSucceeded;
	RelativeLayout container;
	LinearLayout progressBar;
	/**
	 * Set only by buildRows, from the first JSON object. onPostExecute needs it true, together
	 * with fetchSucceeded, before it replaces the cached page.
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
	 * Stays empty until startLoading fills it. It also stays empty if building the address throws.
	 */
	String url = "";

	JSONArray rows;
	FileOutputStream out = null;
	OutputStreamWriter writer = null;

	/**
	 * method to decode the cached data
	 * @param data
	 * @return the decoded text, or an empty string on failure
	 */
	private String decodeBytes(byte[] data){

		try {
			// Any exception here yields an empty string. new String uses the platform default
			// charset, the same one data.getBytes uses in saveToFile.
			byte[] decrypted = com.google.ads.b.a.a.decrypt(data);
			return new String(decrypted);
		} catch (Exception ex){

		}

		return "";
	}

	/**
	 * Method to build the HTML content from the JSON array in data.
	 * The first object carries the _success__ flag that marks the data as valid.
	 * @return the header followed by the table rows
	 */
	String buildRows(String data){
		// Reset first so a flag from an earlier call never carries over. The worker thread and the
		// fetch task both call this method.
		dataValid = false;
		StringBuilder sb = new StringBuilder("");
		String classStr = "";


		try {
			rows = new JSONArray(data);

			for (int i = 0 ; i < rows.length() ; i++){			
				classStr = "odd";			
				// Rows alternate from the top: index 0 (rank 1) is even, index 1 (rank 2) is odd.
				if ((i % 2) == 0){
					classStr = "even";
				}

				JSONObject jo = rows.getJSONObject(i);
				int rowStart = sb.length();
				try {
					// Only the first object can set the flag. If it lacks the key, the whole table
					// counts as invalid.
					if ((i == 0) && (jo.has("_success__"))){
						dataValid = jo.getBoolean("_success__");
					}

					sb.append("<tr class='" + classStr + "'>");

					// Rank is index plus one, so the object carrying the flag is also rendered, as
					// rank 1.
					sb.append("<td style='height: 50px;padding-right:2px;'><div class='rank_digit'>" + (i + 1) + "</div></td>");
					sb.append("<td style='text-align: left;padding-left: 2px;'>" + TextUtils.htmlEncode(jo.getString("p")) + "</td>");
					sb.append("<td class='highColumn'>" + TextUtils.htmlEncode(jo.getString("rs")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(jo.getString("bf")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(jo.getString("f")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(jo.getString("s")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(jo.getString("sr")) + "</td>");
					sb.append("</tr>");
				} catch (Exception ex){
					// A row missing a field is dropped whole, so the table stays well formed.
					sb.setLength(rowStart);
					Log.e("Ex", ex.getMessage());
				}
			}

		} catch (JSONException jse){			
		}

		//if the data is not valid write the special message, else close the table
		sb.append(!dataValid ? "<tr><td colspan='7' style='text-align:center;'>No Data</td></tr>" : "</tbody></table></div></body></html>");

		// header must already be set. The closing tags come only for valid data. Example: three
		// objects whose first has _success__ true give ranks 1 to 3 and a closed table.
		// Unparseable text gives only the No Data row, which spans all seven columns.
		return header + sb.toString();
	}



	/**
	 * Method to set up the service url, the loading dialog and the banner ad, then start loading the cached data
	 */
	void startLoading() {
		try{
			// Every occurrence of the string from t() in e() is replaced with seriesKey.
			url = com.google.ads.b.a.a.e().replace(com.google.ads.b.a.a.t(), seriesKey);
		} catch (Exception ex){

		}

		// Shown before the worker starts so that handleMessage or onPostExecute can dismiss it.
		progressDialog = LoadingDialog.show(this, "", null, true);



		/*-- Google admob starts*/
		try {
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id)); 


			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT); 
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			adView.setBackgroundColor(Color.parseColor("#009661"));
			// Build the ad request with the test device id
			adRequest = new AdRequest.Builder()
			.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();
			adView.setAdListener(new AdListener() {
				@Override public void a() {
					super.a();
				} 

				@Override public void onAdFailedToLoad(int errorCode) {       	   
					super.onAdFailedToLoad(errorCode);      	   
				}    
			});
			// container must be looked up in onCreate before startLoading runs.
			container.addView(adView, params);    
		} catch (Exception ex){

		}

		// run() reads the cache off the UI thread.
		new Thread(this).start();
		fetchSucceeded = false;
	}



	/**
	 * Method to write the encoded data (json format) to the local file
	 * @param file
	 * @param data
	 */
	public void saveToFile(String file, String data){
		try {
			// MODE_PRIVATE replaces any earlier content of this series' file.
			out = openFileOutput(file, Context.MODE_PRIVATE);

			FileUtil.writeBytes(com.google.ads.b.a.a.encrypt(data.getBytes()), out);
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Method to load the html content to the webview from the cached data of the series.
	 * This method is called on preload to pre-load the HTML in the webview.
	 * This avoids the webview showing the blank page when the user navigate back from another activity.
	 */
	void loadHtml(){

		/**Load the data from Local if exists else from asset**/		
		try {
			// One cache file per series. The "j6" suffix keeps it apart from the "j7" file of
			// the wickets screen.
			html = buildRows(decodeBytes(readCache(seriesKey + "j6")));
		} catch (Exception ex){			
		}

		if (html == null){
			html = "";
		}

		// The WebView may only be touched on the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				// With this base URL, relative links in the page resolve against the app's assets.
				webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			}
		});
	}

	/*
	 * Read resource from assets
	 */
	public byte[] readAsset(String file){
		byte[] buffer = null;
		try {
			// Looks under data/ for the same name as the cache file. Returns null if it cannot be
			// read.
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

			// The millisecond suffix makes every request URL distinct.
			data =  HttpUtil.fetchLines(url + "?" + System.currentTimeMillis());

			//Logic to store to file
			if (data.contains("_success__")){
				String json = data;
				// Without the marker, the raw text is returned unformatted. dataValid is then
				// false, so onPostExecute never shows it.
				data = buildRows(json);
				//Store the data to file if data received valid
				if (dataValid) {
					saveToFile(seriesKey + "j6", json);
				}
			} else {
				dataValid = false;
			}

			// True means the request completed, not that the data was valid.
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

			// A missing file throws FileNotFoundException, an IOException, so it falls back to the
			// bundled asset.
			fin = this.openFileInput(file);

			buffer = FileUtil.readBytes(fin);

			fin.close();
		} catch (IOException ex) {
			buffer = readAsset(file);
		}


		return buffer;
	}

	//Async task to prefetch the score data from remote site
	private class ScoreLoadTask extends AsyncTask<String, Integer, String> {




		/**
		 * Runs off the UI thread. It sets html and the flags that onPostExecute reads.
		 */
		protected String doInBackground(String... urls) {

			try {
				html = fetchScore();
			} catch (Exception ex){
				fetchSucceeded = false;		
			}


			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			html = result;
			// Otherwise the page loaded from the cache stays on screen.
			if (fetchSucceeded && dataValid){
				webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
			}

			try {
				if (progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();	
				}	
			} catch (Exception ex){

			}


			// Data that arrives but is invalid raises no toast.
			if (fetchSucceeded == false){
				//Exception raised. Signal network disconnection
				Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_SHORT).show();			
			}

			progressBar.setVisibility(View.GONE);
		}


	}


	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			try {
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

					// Hidden again in onPostExecute.
					progressBar.setVisibility(View.VISIBLE);

					//Fetch fresh data from the webservice.
					(new ScoreLoadTask()).execute();

				}




			} catch (Exception ex){
				//Error while performing the pre-fetch.
				progressBar.setVisibility(View.GONE);
			}

			try {
				// Throws, and is ignored, if the banner setup in startLoading failed.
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
			// Queued after the runOnUiThread post, so the cached page loads before the network
			// task starts.
			handler.sendEmptyMessage(0);

		} catch (Exception ex) {
			//Hide the progress
			try {
				progressDialog.dismiss();
			} catch (Exception ex1){

			}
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

		seriesKey = choiceActivity.selectedSeries;

		// Must be set before startLoading, because the worker thread builds pages from it.
		header = getResources().getString(R.string.h6) +
				"<tr class='heading'>" +
				"<td colspan='2' width='44%' style='text-align: left;padding-left: 5px;'>Player</td>" +
				"<td class='highColumn' width='10%'>Runs</td>" +
				"<td width='10%'>Ball</td>" +
				"<td width='8%'>4s</td>" +
				"<td width='8%'>6s</td>" +
				"<td width='20%'>S.R.</td>" +
				"</tr>";

		progressBar = (LinearLayout)findViewById(R.id.llProgressBar);
		progressBar.setVisibility(View.GONE);

		try {
			startLoading();
		} catch (Exception ex){

		}

		//-- google analytics
		try {
			AnalyticsApplication application = (AnalyticsApplication) getApplication();
			Tracker mTracker = application.getTracker();
			mTracker.setScreenName("Inn Highest Runs: " + choiceActivity.selectedSeriesName + " " + seriesKey);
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

			// The banner is released before the activity is torn down.
			super.onDestroy();
		} catch (Exception ex){}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			// Back always closes this screen and consumes the key.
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
			if (adView != null) adView.resume();	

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
