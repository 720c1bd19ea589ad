/*
 * Shows a wickets leaderboard as an HTML table in a WebView. onCreate builds the header row, then
 * startLoading starts a thread whose run() renders the stored JSON through buildTable via
 * showScore and then signals uiHandler on the main thread. The handler may start ScoreLoadTask,
 * which downloads fresh JSON through fetchScore, stores it under the same name and replaces the
 * page only when the download held data. scoreHtml, hasData and loadSuccess are written on
 * background threads and read on the UI thread.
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
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the most-wickets table for choiceActivity.selectedSeries as HTML in a WebView. A worker thread
 * first renders the cached or bundled copy. The handler then starts a network refresh for every
 * series except "ipl" and "cmp".
 */
public class purpleCapActivity extends Activity implements Runnable {
	WebView webView;
	LoadingDialog progressDialog;
	RelativeLayout scoreLayout;
	/**
	 * tableHeader is set once in onCreate and prefixed to every page buildTable returns. While it
	 * is empty the handler leaves the dialog open.
	 */
	String tableHeader = "", scoreHtml = "";
	JSONArray scoreRows;
	/**
	 * hasData comes from the first JSON object's "_success__" flag in buildTable. loadSuccess is
	 * set by fetchScore. onPostExecute reads both to decide whether to redraw and whether to warn.
	 */
	Boolean hasData = false, loadSuccess;
	String seriesKey = "";
	InputStream assetStream = null;
	private AdView adView;
	AdRequest adRequest;
	LinearLayout progressBar;
	String scoreUrl = "";

	FileInputStream cacheInput = null;
	InputStreamReader cacheReader = null;
	FileOutputStream cacheOutput = null;
	OutputStreamWriter cacheWriter = null;
	/**
	 * Created with no looper, so it binds to the thread that constructs the activity.
	 * handleMessage therefore runs on the main thread after run() has finished showScore.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// For "ipl" and "cmp" this is the only place the dialog closes. Other series also
				// close it in onPostExecute.
				if (!tableHeader.equals(""))
					progressDialog.dismiss();
				// series other than "ipl" and "cmp" are refreshed from the network
				if (!seriesKey.equals("ipl") && !seriesKey.equals("cmp")) {
					progressBar.setVisibility(View.VISIBLE);
					new ScoreLoadTask().execute();
				}
			} catch (Exception e) {
				// If the task cannot be started, the small progress bar is hidden again so it does
				// not spin forever.
				progressBar.setVisibility(View.GONE);
			}
			try {
				// The ad is requested only after the first page is drawn, and any failure is
				// ignored.
				adView.loadAd(adRequest);
			} catch (Exception e) {
			}
		}
	};

	int cacheMaxAge = 1000 * 60 * 5;
	int refreshDelay = 1000 * 60 * 5;
	/**
	 * Returns an empty string on any failure, including the null that readCache gives when neither
	 * file nor asset exists. buildTable("") then shows the "No Data" row.
	 */
	private String decrypt(byte[] codes) {
		String text;
		try {
			byte[] decrypted = com.google.ads.b.a.a.decrypt(codes);
			text = new String(decrypted);
		} catch (Exception e) {
			text = "";
		}
		return text;
	}

	/**
	 * Order matters: scoreUrl is built before the task can run, and the dialog exists before the
	 * thread can signal the handler that dismisses it.
	 */
	void startLoading() {
		try {
			// scoreUrl is the c() string with each occurrence of the t() string replaced by
			// seriesKey. If this throws, scoreUrl stays empty.
			scoreUrl = com.google.ads.b.a.a.c().replace(
					com.google.ads.b.a.a.t(), seriesKey);
		} catch (Exception ex) {

		}
		progressDialog = LoadingDialog
				.show(this, "", null, true);
		try {
			adView = new AdView(this);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(getResources().getString(
					R.string.banner_ad_unit_id));
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			// Pins the banner to the bottom of scoreLayout.
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			adView.setBackgroundColor(Color.parseColor("#009661"));
			// Initiate a generic request to load it with an ad.
			adRequest = new AdRequest.Builder()
					.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
					.build();
			scoreLayout.addView(adView, layoutParams);
		} catch (Exception ex) {

		}
		// The thread runs run(), which reads storage off the main thread.
		Thread scoreLoadThread = new Thread(this);
		scoreLoadThread.start();
		loadSuccess = false;

	}

	/**
	 * Writes the content bytes, in the platform default charset, through encrypt into the private
	 * file fName, replacing its previous content. Any failure is swallowed, leaving the old copy
	 * in place.
	 */
	public void saveToFile(String fName, String content) {
		try {
			cacheOutput = this.openFileOutput(fName, Context.MODE_PRIVATE);
			byte[] bytes = content.getBytes();
			byte[] data = com.google.ads.b.a.a.encrypt(bytes);
			FileUtil.writeBytes(data, cacheOutput);
			cacheOutput.close();
		} catch (Exception ex) {

		}
	}
	/**
	 * Each JSON object becomes one nine-cell row: the 1-based rank, then keys p, i, tb, rg, tw,
	 * 4w, 5w and eco. For three objects the ranks are 1, 2, 3 with classes even, odd, even. It
	 * also resets and sets hasData, which callers read after it returns.
	 */
	String buildTable(String response) {
		hasData = false;
		StringBuilder sb = new StringBuilder("");
		try {
			// If the response does not parse, sb stays empty and hasData stays false, so only the
			// "No Data" row follows the header.
			scoreRows = new JSONArray(response);
			String rowStyle = "";
			for (int row = 0; row < scoreRows.length(); row++) {
				rowStyle = "odd";
				if (row % 2 == 0)
					rowStyle = "even";
				JSONObject cols = scoreRows.getJSONObject(row);
				int rowStart = sb.length();
				try {
					// Only the first object is checked, so a response whose first object lacks a
					// true "_success__" renders as "No Data" even when other rows were built.
					if (row == 0 && cols.has("_success__"))
						hasData = cols.getBoolean("_success__");
					sb.append("<tr class='" + rowStyle + "'>");
					sb.append("<td style='height: 50px;padding-right:2px;'><div class='rank_digit'>"
							+ (row + 1) + "</div></td>");
					sb.append("<td style='text-align: left;padding-left: 2px;'>"
							+ TextUtils.htmlEncode(cols.getString("p")) + "</td>");
					sb.append("<td >" + TextUtils.htmlEncode(cols.getString("i")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(cols.getString("tb")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(cols.getString("rg")) + "</td>");
					sb.append("<td class='highColumn'>" + TextUtils.htmlEncode(cols.getString("tw"))
							+ "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(cols.getString("4w")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(cols.getString("5w")) + "</td>");
					sb.append("<td>" + TextUtils.htmlEncode(cols.getString("eco")) + "</td>");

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
		// The closing tags are appended only when hasData is true; otherwise a single "No Data"
		// cell spanning all nine columns is appended.
		sb.append(!hasData ? "<tr><td colspan='9' style='text-align:center;'>No Data</td></tr>"
				: "</tbody></table></div></body></html>");
		return tableHeader + sb.toString();
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		webView = (WebView) findViewById(R.id.wvScore);
		scoreLayout = (RelativeLayout) findViewById(R.id.llScore);
		// Reads a static field of choiceActivity, which must be set before this activity starts.
		seriesKey = choiceActivity.selectedSeries;
		progressBar = (LinearLayout) findViewById(R.id.llProgressBar);
		// Stays hidden until the handler starts a network refresh.
		progressBar.setVisibility(View.GONE);
		// The heading has nine columns, with Player spanning two, to match the rank cell plus the
		// eight data cells of each row.
		tableHeader = getResources().getString(R.string.h3)+
		"<tr class='heading'><td colspan='2'  width='43%' style='text-align: left;padding-left: 5px;'>Player</td><td width='7%'>M</td><td width='12%'>Ball</td><td width='10%'>Run</td><td width='8%' class='highColumn'>W</td><td width='6%'>4w</td><td width='7%'>5w</td><td width='7%'>Eco</td></tr>";
		try {
			// Must follow the header assignment, because the worker thread passes tableHeader into
			// buildTable.
			startLoading();
		} catch (Exception ex) {
		}
		try {
			Tracker mTracker = ((AnalyticsApplication) getApplication()).getTracker();
			mTracker.setScreenName("Most Wickets: " + choiceActivity.selectedSeriesName + " " + seriesKey);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception et) {

		}
	}

	@Override
	public void onDestroy() {
		try {
			// adView is null if startLoading failed before creating it.
			if (adView != null) {
				adView.destroy();
			}
			super.onDestroy();
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		try {
			if (adView != null) {
				adView.pause();
			}
			super.onPause();
		} catch (Exception ex) {
		}
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			if (adView != null) {
				adView.resume();
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Reads assets/data/<name> and returns null if the asset is missing or cannot be read.
	 */
	public byte[] readAsset(String seriesKey) {
		byte[] content = null;
		try {
			assetStream = getAssets().open("data/" + seriesKey);
			try {
				content = FileUtil.readBytes(assetStream);
			} finally {
				assetStream.close();
			}
		} catch (Exception ex) {
		}
		return content;
	}

	/**
	 * Runs on the AsyncTask worker. Only a body containing "_success__" is turned into HTML, and
	 * cached under the same seriesKey+"j3" name that showScore reads when its first element
	 * reports success. Any other body is returned as is with hasData false. loadSuccess means only
	 * that the request returned, not that it held data.
	 */
	public String fetchScore() {
		loadSuccess = false;
		String response = "";
		try {
			// The timestamp query makes each request URL distinct, so no cached reply is reused.
			response = HttpUtil.fetchLines(scoreUrl + "?" + System.currentTimeMillis());
			if (response.contains("_success__")) {
				String json = response;
				response = buildTable(json);
				if (hasData) {
					// The raw JSON is stored, not the HTML, so showScore can rebuild the table on
					// the next visit.
					saveToFile(seriesKey + "j3", json);
				}
			} else {
				// hasData is cleared so onPostExecute keeps the page already shown.
				hasData = false;
			}
			loadSuccess = true;
		} catch (Exception e) {
			Log.e("PUR ERR", e.getMessage() == null ? "NULL" : e.getMessage());
			loadSuccess = false;
		}
		return response;
	}

	/**
	 * Tries the private file first and falls back to the bundled asset only on an IOException,
	 * such as a missing file. Other exceptions reach showScore's catch.
	 */
	public byte[] readCache(String seriesKey) {
		byte[] content = null;
		try {
			cacheInput = this.openFileInput(seriesKey);
			content = FileUtil.readBytes(cacheInput);
			cacheInput.close();
		} catch (java.io.IOException e1) {
			content = readAsset(seriesKey);
		}

		return content;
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

	@Override
	public void run() {
		try {
			showScore();
			uiHandler.sendEmptyMessage(0);
		} catch (Exception ex) {
		}
	}

	void showScore() {
		try {
			// Uses the same seriesKey+"j3" name that fetchScore writes.
			scoreHtml = buildTable(decrypt(readCache(seriesKey + "j3")));
		} catch (Exception ex) {

		}
		if (scoreHtml == null)
			scoreHtml = "";
		// WebView must be touched on the UI thread. The asset base URL lets relative references in
		// the page resolve against bundled assets.
		purpleCapActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				webView.loadDataWithBaseURL("file:///android_asset/",
						scoreHtml, "text/html", "utf-8", null);
			}
		});
	}

	private class ScoreLoadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				scoreHtml = fetchScore();
			} catch (Exception ex) {
				loadSuccess = false;
			}
			return scoreHtml;
		}

		@Override
		protected void onPostExecute(String result) {
			scoreHtml = result;
			// Redraws only when the request returned and held data. Otherwise the stored page
			// stays on screen.
			if (loadSuccess && hasData)
				webView.loadDataWithBaseURL("file:///android_asset/",
						scoreHtml, "text/html", "utf-8", null);
			try {
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
			} catch (Exception ex) {
			}
			// Warns only when the request itself failed, not when it returned without data.
			if (!loadSuccess) {
				Toast.makeText(getApplicationContext(),
						"Network Connection Error", Toast.LENGTH_SHORT).show();
			}
			progressBar.setVisibility(View.GONE);
		}
	}

}
