/*
 * Shows a ranked table of players with matches, runs, high score, fours and sixes for the series
 * chosen in choiceActivity, rendered as HTML in a WebView. onCreate builds the header and calls
 * startLoading, which builds the feed URL, shows a loading dialog, adds a banner ad and starts a
 * worker thread running run. That thread shows the locally cached table, then signals handler,
 * which for tournaments other than ipl and cmp starts ScoreLoadTask to fetch fresh rows. The html,
 * success and dataLoaded fields are shared across these threads.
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
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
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

public class superSixesActivity extends Activity implements
		Runnable {
	/**
	 * HTML prefix from R.string.h5 plus the column heading row; parseRows puts it in front of
	 * every table.
	 */
	String header = "";
	String html = "";

	/**
	 * Set by parseRows from the first row's _success__ flag; decides whether fresh rows are cached
	 * and shown.
	 */
	Boolean success = false;

	WebView webView;

	String tournament = "";
	JSONArray rows;
	InputStream assetStream = null;

	String url = "";
	FileInputStream cacheInput = null;
	InputStreamReader reader = null;
	FileOutputStream cacheOutput = null;
	OutputStreamWriter cacheWriter = null;

	RelativeLayout scoreLayout;
	LoadingDialog progressDialog;
	LinearLayout progressLayout;

	private AdView adView;
	AdRequest adRequest;

	/**
	 * Built on the UI thread with the no-argument constructor, so messages sent from the worker
	 * thread are handled on the UI thread, where starting an AsyncTask and changing views is
	 * allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// header is filled in onCreate before the worker starts, so the loading dialog
				// normally closes here once the cached table has been handed to the WebView.
				if (!header.equals("")) {
					progressDialog.dismiss();
				}

				// Only tournaments other than "ipl" and "cmp" are refreshed from the network
				if (!tournament.equals("ipl") && !tournament.equals("cmp")) {
					progressLayout.setVisibility(View.VISIBLE);
					new ScoreLoadTask().execute(new String[0]);
				}

			} catch (Exception e) {
				progressLayout.setVisibility(View.GONE);
			}

			// adView and adRequest stay null if ad setup in startLoading failed; the resulting
			// exception is ignored so the page still works without ads.
			try {
				adView.loadAd(adRequest);
			} catch (Exception e) {
			}

		}
	};
	int refreshDelay = 300000, retryDelay = 300000;

	/**
	 * Returns the helper's result as a String in the platform default charset, or an empty string
	 * on any failure; parseRows turns that empty string into the No Data table because the JSON
	 * parse fails.
	 */
	private String decrypt(byte[] encData) {
		byte[] decData = null;
		try {
			decData = com.google.ads.b.a.a.decrypt(encData);
			return new String(decData);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Numbers rows from 1 and alternates classes starting with even. For
	 * [{"_success__":true,"p":"A","i":"3","rs":"90","hs":"50","f":"8","s":"6"}] it gives one even
	 * row ranked 1 with those six values, then the closing tags. If the text isn't a JSON array,
	 * or the first row has no true flag, the rows built so far are followed by a No Data row
	 * instead.
	 */
	String parseRows(String data) {
		this.success = false;

		StringBuilder table = new StringBuilder("");
		try {
			rows = new JSONArray(data);
			for (int i = 0; i < rows.length(); i++) {
				String rowClass = "odd";
				if (i % 2 == 0)
					rowClass = "even";

				JSONObject row = rows.getJSONObject(i);
				int rowStart = table.length();
				// A row missing any key is logged and dropped whole, so the table stays well
				// formed; later rows are still built.
				try {
					// success is read before the columns, so a first row that carries the flag but
					// misses a column is dropped while success still becomes true.
					if (i == 0 && row.has("_success__")) {
						this.success = row.getBoolean("_success__");
					}
					table.append("<tr class='" + rowClass + "'>");
					table.append("<td style='height: 50px;padding-right:2px;'>"
							+ "<div class='rank_digit'>" + (i + 1) + "</div></td>");

					table.append("<td style='text-align: left;padding-left: 2px;'>"
							+ TextUtils.htmlEncode(row.getString("p")) + "</td>");
					table.append("<td >" + TextUtils.htmlEncode(row.getString("i")) + "</td>");

					table.append("<td >" + TextUtils.htmlEncode(row.getString("rs")) + "</td>");
					table.append("<td >" + TextUtils.htmlEncode(row.getString("hs")) + "</td>");

					table.append("<td >" + TextUtils.htmlEncode(row.getString("f")) + "</td>");
					table.append("<td class='highColumn'>" + TextUtils.htmlEncode(row.getString("s")) + "</td>");

					table.append("</tr>");

				} catch (Exception e1) {
					table.setLength(rowStart);
					Log.e("Ex", e1.getMessage());
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();

		}
		table.append(!this.success ?
				"<tr><td colspan='7' style='text-align:center;'>No Data</td></tr>"
				: "</tbody></table></div></body></html>");

		return header + table.toString();
	}

	/**
	 * Prepares what the worker thread and handler rely on before starting the thread: the URL used
	 * by fetchScores and the dialog the handler dismisses.
	 */
	void startLoading() {
		try {
			// Fill the tournament into the score feed URL template
			url = com.google.ads.b.a.a.d().replace(com.google.ads.b.a.a.t(), tournament);
		} catch (Exception e) {
		}

		this.progressDialog = LoadingDialog.show(this, "", null,
				true);

		try {
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			adView.setBackgroundColor(Color.parseColor("#009661"));
			adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
			scoreLayout.addView(adView, params);

		} catch (Exception e) {
		}

		Thread work = new Thread(this);
		work.start();
		this.dataLoaded = false;

	}

	/**
	 * Overwrites the private file with the content's default-charset bytes after passing them
	 * through the helper's encrypt; errors are only logged.
	 */
	public void saveToFile(String filename, String content) {
		try {
			cacheOutput = openFileOutput(filename, Context.MODE_PRIVATE);
			byte[] encrypted = com.google.ads.b.a.a.encrypt(content.getBytes());
			FileUtil.writeBytes(encrypted, cacheOutput);
			cacheOutput.close();
		} catch (Exception e) {
			Log.e("WriteToLocalERR", e.getMessage());
		}
	}

	/**
	 * Runs on the worker thread: reads the cached or bundled rows, decodes and parses them, then
	 * posts the WebView load to the UI thread. The asset base URL lets relative links in the HTML
	 * resolve to bundled files.
	 */
	void showCachedHtml() {
		try {
			this.html = parseRows(decrypt(readCache(this.tournament + "j5") // Key
																			// for
																			// scores
																			// cached
																			// locally
					));
		} catch (Exception e1) {
		}
		if (this.html == null) {
			this.html = "";
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				webView.loadDataWithBaseURL("file:///android_asset/", html,
						"text/html", "utf-8", null);
			}
		});
	}

	/**
	 * Reads the asset of that name under data/ in full, closing the stream even if reading fails;
	 * returns null if the asset can't be opened.
	 */
	public byte[] readAsset(String filename) {
		byte[] data = null;
		try {
			assetStream = getAssets().open("data/" + filename);
			try {
				data = FileUtil.readBytes(assetStream);
			} finally {
				assetStream.close();
			}

		} catch (Exception e) {
		}
		return data;
	}

	/**
	 * The current time in milliseconds is appended as a query so each request URL differs. An
	 * empty or marker-less response, which is what fetchLines returns when it can't connect, sets
	 * success false yet still counts as loaded, so showResult keeps the current view and shows no
	 * error.
	 */
	public String fetchScores() {
		String result = "";
		this.dataLoaded = false;
		try {
			result = HttpUtil.fetchLines(this.url + "?" + System.currentTimeMillis());
			if (result.contains("_success__")) {
				// The raw response is cached rather than the HTML; showCachedHtml parses it again
				// later. Only a response whose first row reports success replaces it.
				String json = result;
				result = parseRows(json);
				if (this.success) {
					saveToFile(this.tournament + "j5", json);
				}
			} else {
				this.success = false;
			}
			this.dataLoaded = true;

		} catch (Exception e) {
			this.dataLoaded = false;
		}
		return result;
	}

	/**
	 * Prefers the private file written by saveToFile; if it can't be opened, falls back to a
	 * bundled asset of the same name, and returns null when neither can be read.
	 */
	public byte[] readCache(String filename) {
		byte[] data = null;
		try {
			cacheInput = openFileInput(filename);
			data = FileUtil.readBytes(cacheInput);
			cacheInput.close();
		} catch (IOException e) {
			data = readAsset(filename);
		}
		return data;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Views, tournament and header must be set before startLoading, because the worker thread and
	 * parseRows read them.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.score);

		webView = (WebView) this.findViewById(R.id.wvScore);

		scoreLayout = (RelativeLayout) findViewById(R.id.llScore);

		tournament = choiceActivity.selectedSeries;

		progressLayout = (LinearLayout) this.findViewById(R.id.llProgressBar);
		progressLayout.setVisibility(View.GONE);
		// Player spans two columns, rank and name, so the heading covers seven columns, matching
		// the colspan of the No Data row.
		header = this.getResources().getString(R.string.h5)
				+ "<tr class='heading'>"
				+ "<td colspan='2' width='48%' style='text-align: left;padding-left: 5px;'>Player</td>"
				+ "<td width='10%'>M</td><td width='14%'>R</td><td width='12%'>HS</td><td width='8%'>4s</td><td width='8%' class='highColumn'>6s</td>"
				+ "</tr>"
				+ "<tr class='odd'>";

		try{
			this.startLoading();		
		}catch (Exception e) {
		}
		try{
		// Google Analytics
		Tracker tracker = ((AnalyticsApplication) this
				.getApplication()).getTracker();
			tracker.setScreenName("Super Sixes: " + choiceActivity.selectedSeriesName + " "
				+ tournament);
			 tracker.send(new HitBuilders.ScreenViewBuilder().build());
		}catch(Exception e)
		{
			e.printStackTrace();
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
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception e) {

		}
	}

	/**
	 * Worker thread body: the cached table is shown first, then the handler message lets the UI
	 * thread start the network refresh.
	 */
	public void run() {
		try {
			this.showCachedHtml();

			handler.sendEmptyMessage(0);

		} catch (Exception e) {

		}
	}

	Boolean dataLoaded;

	/**
	 * doInBackground fetches off the UI thread and onPostExecute shows the result on it; execute
	 * receives a String array, so the cast in doInBackground holds.
	 */
	private class ScoreLoadTask extends AsyncTask {

		protected String loadScores(String... params) {
			try {
				html = fetchScores();

			} catch (Exception e) {
				dataLoaded = false;

			}
			return html;
		}

		protected void showResult(String mainHtml) {
			html = mainHtml;

			// A failed or unsuccessful fetch leaves the cached table in place; the toast appears
			// only when fetchScores threw, leaving dataLoaded false.
			if (dataLoaded && success) {

				webView.loadDataWithBaseURL("file:///android_asset/", html,
						"text/html", "utf-8", null);

			}
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e1) {

			}

			if (!dataLoaded) {
				Toast.makeText(
						getApplicationContext(),
						"Network Connection Error",
						Toast.LENGTH_SHORT).show();
			}
			progressLayout.setVisibility(View.GONE);

		}

		@Override
		protected Object doInBackground(Object[] params) {
			return loadScores((String[]) params);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}
	}

}
