/*
 * Shows a ranked player table, with the 50s column highlighted, in a WebView for the selected
 * series. It uses the cache name "j9", the header string h9 and the URL from h(). startLoading
 * shows a loading dialog, adds a banner ad and starts a worker thread. The worker draws the cached
 * JSON through loadPage and then signals a main-thread handler. Except for the keys "ipl" and
 * "cmp", the handler then starts Most50ScoreTask, which replaces the page and the cache only when
 * the download reports success. The fields html, hasData and fetchOk carry the results between
 * these steps.
 */
package com.live.ipl2015;

import android.app.Activity;
import android.content.Context;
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

public class most50Activity extends Activity implements Runnable {
	private AdView adView;
	AdRequest adRequest;

	String header = "";
	String html = "";
	/**
	 * Taken from the first element's "_success__" in buildTable; it gates both displaying and
	 * caching a download.
	 */
	Boolean hasData = false;

	LinearLayout progressBar;
	RelativeLayout scoreLayout;
	String seriesKey = "";

	InputStream assetStream = null;
	String url = "";
	JSONArray scoreArray;

	FileInputStream fileInput = null;
	InputStreamReader reader = null;
	FileOutputStream fileOutput = null;
	OutputStreamWriter writer = null;

	WebView webView;

	LoadingDialog progressDialog;
	Boolean fetchOk;

	int connectTimeout = 300000;
	int readTimeout = 300000;

	/**
	 * Created with the activity on the main thread, so its messages are handled where views can be
	 * changed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// The cached table is on screen by now, so the dialog is closed; a download shows
				// only the progress bar.
				if (!header.equals(""))
					progressDialog.dismiss();

				// Series "ipl" and "cmp" keep the cached or bundled table, with no download.
				if (!(seriesKey.equals("ipl") || seriesKey.equals("cmp"))) {
					progressBar.setVisibility(View.VISIBLE);
					new Most50ScoreTask().execute(new String[0]);
				}

			} catch (Exception e) {
				// Hides the bar again if the task could not be started.
				progressBar.setVisibility(View.GONE);

			}

			try {

				adView.loadAd(adRequest);
			} catch (Exception e) {
			}

		}

	};

	private class Most50ScoreTask extends AsyncTask {

		protected String fetch(String... urls) {

			try {

				// Runs off the UI thread; fetchScore catches its own errors and sets fetchOk.
				html = fetchScore();

			} catch (Exception e) {

				fetchOk = false;
			}

			return html;

		}

		/**
		 * Runs on the UI thread. The cached page stays unless the download succeeded and reported
		 * data. Only a failed download shows the toast; a reply without success does not.
		 */
		protected void showResult(String result) {

			html = result;

			if (fetchOk && hasData)
				webView.loadDataWithBaseURL("file:///android_asset/", html,
						"text/html", "utf-8", null);

			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {
			}

			if (!fetchOk) {
				Toast.makeText(getApplicationContext(),
						"Network Connection Error", Toast.LENGTH_SHORT).show();
			}
			progressBar.setVisibility(View.GONE);

		}

		protected Object doInBackground(Object... urls) {
			return fetch((String[]) urls);
		}

		protected void onPostExecute(Object result) {
			showResult((String) result);
		}
	}

	private String decode(byte[] s) {
		try {
			return new String(com.google.ads.b.a.a.decrypt(s));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Builds rows from a JSON array of player objects after the header. Element i becomes rank i+1
	 * with the class "even" for even i, so ranks 1, 2, 3 get "even", "odd", "even".
	 */
	String buildTable(String json) {
		int len = -1;
		JSONObject obj;
		// Cleared on each call so that an older table's flag cannot leak into this one.
		hasData = false;
		StringBuilder sb = new StringBuilder("");

		try {
			scoreArray = new JSONArray(json);

			len = scoreArray.length();
			
			for (int i = 0; i < len; i++) {

				String rowClass =  "odd";
				if((i%2) == 0) {
					rowClass = "even";
				}
				
				// Outside the row's try: an element that is not an object ends the loop through
				// the outer catch, and the earlier rows are kept.
				obj = scoreArray.getJSONObject(i);
				int rowStart = sb.length();

				try {
					
					// The flag comes only from the first element and is read before its fields. A
					// flag-only first element therefore sets hasData while its own row is dropped.
					if(i == 0) {
						
						if(obj.has("_success__")) {
							hasData = obj.getBoolean("_success__");
						}
					}
					
					sb.append("<tr class='"+ rowClass + "'>");
					
					// Rank and name fill the heading's two-column Player cell; the next five cells
					// line up with M, Runs, HS, 50s and 100s.
					sb.append("<td style='height: 50px;padding-right:2px;'><div class='rank_digit'>"+(i+1)+ "</div></td>");
					sb.append("<td style='text-align: left;padding-left: 2px;'>"
							+ TextUtils.htmlEncode(obj.getString("p")) + "</td>");
					sb.append("<td >" + TextUtils.htmlEncode(obj.getString("i")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(obj.getString("tr")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(obj.getString("hs")) + "</td>");
					
					// Highlighted like the 50s heading; in the 100s table the highlight falls on h
					// instead.
					sb.append("<td class='highColumn'>" + TextUtils.htmlEncode(obj.getString("f")) + "</td>");
					sb.append("<td >" + TextUtils.htmlEncode(obj.getString("h")) + "</td>");

					sb.append("</tr>");
				} catch (Exception ex) {
					// A row missing a field is dropped whole, so the table stays well formed.
					sb.setLength(rowStart);
					Log.e("Ex", ex.getMessage());
				}

			}

			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Without success, a seven-column "No Data" row ends the page in place of the closing
		// tags. JSON that fails to parse, such as "" from a failed decode, ends the same way.
		sb.append((hasData == false) ? "<tr><td colspan='7' style='text-align:center;'>No Data</td></tr>"
				: "</tbody></table></div></body></html>");

		return (header + sb.toString());

	}

	void startLoading() {
		try {
			// Assigned before the worker starts, since the task started later by the handler
			// downloads from it.
			url =  com.google.ads.b.a.a.h()
					.replace(com.google.ads.b.a.a.t(),
							seriesKey);
		}catch(Exception e) {
			
		}
		progressDialog = LoadingDialog.show(this, "", null, true);

		try {
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

			adView.setBackgroundColor(Color.parseColor("#009661"));

			// Initiate a generic request to load it with an
			// ad
			adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.build();

			scoreLayout.addView(adView, params);

		} catch (Exception e) {
			e.printStackTrace();
		}

		// loadPage runs on this thread, and the download starts only after its message reaches the
		// handler.
		new Thread(this).start();
		fetchOk = false;

	}

	public void saveFile(String fn, String result) {
		try {
			fileOutput = openFileOutput(fn, Context.MODE_PRIVATE);
			FileUtil.writeBytes(
					com.google.ads.b.a.a.encrypt(result.getBytes()),
					fileOutput);
			fileOutput.close();

		} catch (Exception e) {
		}

	}

	void loadPage() {

		try {
				// "j9" is the cache name that fetchScore writes; loadFile falls back to a bundled
				// asset of that name.
				html = buildTable(decode(loadFile(seriesKey + "j9")));
		} catch (Exception e) {

		}

		if (html == null) {
			html = "";
		}

		// The WebView may only change on the UI thread, so the page is posted from the worker.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.loadDataWithBaseURL("file:///android_asset/", html,
						"text/html", "utf-8", null);
			}
		});

	}

	public byte[] loadAsset(String key) {

		byte[] data = null;

		try {

			assetStream = getAssets().open("data/" + key);

			try {
				data = FileUtil.readBytes(assetStream);
			} finally {
				assetStream.close();
			}

		} catch (Exception e) {
		}

		return data;
	}

	public String fetchScore() {
		fetchOk = false;
		String result = "";
		try {

			// The current time in milliseconds is appended so that each request URL differs.
			result = HttpUtil.fetchLines(url + "?"
					+ System.currentTimeMillis());

			if (result.contains("_success__")) {
				// The raw JSON is saved under the same name that loadPage reads, so the next
				// launch can rebuild the table offline. Only data whose first element reports
				// success replaces it.
				String json = result;
				result = buildTable(json);
				if (hasData) {
					saveFile(seriesKey + "j9", json);
				}
			}else {
				
				hasData = false;
			}

			// A reply without the marker also arrives here with hasData false; showResult then
			// leaves it off screen.
			fetchOk = true;

		} catch (Exception e) {

			fetchOk = false;
		}

		return result;
	}

	/**
	 * Tries the private file first, so a saved download overrides the bundled asset.
	 */
	public byte[] loadFile(String key) {
		byte[] data = null;

		try {

			fileInput = openFileInput(key);

			data = FileUtil.readBytes(fileInput);

			fileInput.close();

		} catch (IOException e) {

			data = loadAsset(key);
		}

		return data;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.score);

		webView = (WebView) findViewById(R.id.wvScore);
		scoreLayout = (RelativeLayout) findViewById(R.id.llScore);
		seriesKey = choiceActivity.selectedSeries;

		progressBar = (LinearLayout) findViewById(R.id.llProgressBar);
		progressBar.setVisibility(View.GONE);

		// Seven cells, with 50s marked highColumn; buildTable must emit its cells in this order.
		header = getResources().getString(R.string.h9)+"<tr class='heading'><td colspan='2' width='56%' style='text-align: left;padding-left: 5px;'>Player</td><td width='8%'>M</td><td width='10%'>Runs</td><td width='8%'>HS</td><td width='8%' class='highColumn'>50s</td><td width='10%'>100s</td></tr>";

		try {
			startLoading();

		} catch (Exception e) {

		}

		try {
			// Get tracker.
			
			Tracker t = ((AnalyticsApplication) getApplication()).getTracker();
			// The series name and key let analytics tell the series apart.
			t.setScreenName("Most 50: " + choiceActivity.selectedSeriesName + " " + seriesKey);
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {

		try {
			// Null if startLoading failed before creating it.
			if (adView != null)
				adView.destroy();
			super.onDestroy();

		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		try {

			if (adView != null)
				adView.pause();
			super.onPause();

		} catch (Exception e) {

		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();

			if (adView != null)
				adView.resume();

		} catch (Exception e) {

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		
		try {
			// Stop the analytics tracker 
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception e) {

		}
	}

	@Override
	public void run() {

		try {

			loadPage();
			
			// The handler closes the dialog and starts the download.
			handler.sendEmptyMessage(0);

		} catch (Exception e) {
			try {
			// If loadPage fails, the handler never runs, so the dialog is closed here.
			progressDialog.dismiss();
			}catch(Exception e1) {}
		}
	}

}
