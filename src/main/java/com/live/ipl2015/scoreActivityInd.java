/*
 * Shows live scores for the series picked in choiceActivity, refetching on a chain of delayed
 * posts. onCreate sets up three WebViews and calls startLoading, which builds baseUrl from
 * seriesKey, adds the banner and starts a thread whose run hands loadConfig to the main thread and
 * triggers the ad load. loadConfig fills the link markers and starts the first IndLoadTask; each
 * task's showResult either renders, retries at once, or gives up, and a render or give-up posts
 * reloadTask 15 s later. IndPageClient handles link taps. paused, set in onPause and cleared in
 * onResume, gates reloadTask.
 */
package com.live.ipl2015;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

@SuppressLint("NewApi")
public class scoreActivityInd extends Activity implements Runnable {

	IndLoadTask loadTask;
	/**
	 * mainWebView shows the score pages and shares IndPageClient with extraWebView; hiddenWebView
	 * gets MarketLinkClient.
	 */
	WebView mainWebView, extraWebView, hiddenWebView;
	/**
	 * Written by fetchHtml on the worker thread and read in showResult on the main thread for the
	 * same task.
	 */
	Boolean fetchSucceeded;
	final Handler handler = new Handler();
	Boolean fetchInProgress;
	LinearLayout progressBar;
	RelativeLayout layout;
	LoadingDialog loadingDialog;
	String html = "";

	/**
	 * url is what every fetch reads, since fetchHtml uses the field whatever address the task was
	 * given; link taps change it. lastUrl is set only in startLoading.
	 */
	String url, seriesKey, baseUrl = "", lastUrl = "", lastError = "";
	Boolean paused = false;
	/**
	 * retryCount counts failures since the last success. With maxRetries 5, failures at counts 0
	 * to 4 each retry at once, raising it to 5; the sixth failure in a row shows the toast and
	 * leaves 6. It is reset only on success, so later failures toast as well.
	 */
	int retryCount = 0, retryStep = 0, maxRetries = 5;
	AdRequest adRequest;
	String errorMessage;
	JsBridge jsBridge;
	private AdView adView;
	String secondUrl = "", assetUrlPrefix = "";

	/**
	 * Created on the main thread, so loadAd, reached through a message from run, runs there.
	 */
	private Handler adHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			try {
				adView.loadAd(adRequest);
			} catch (Exception e) {
			}

		}
	};
	boolean loadStarted = false;
	/**
	 * Main-thread handler that carries reloadTask; its delayed posts are what refresh the page, as
	 * this class has no Timer.
	 */
	private Handler delayHandler = new Handler();
	/**
	 * This reloads lastUrl, which only startLoading sets, and does nothing while paused. onResume
	 * posts it at once, so returning to the screen refetches without waiting.
	 */
	private Runnable reloadTask = new Runnable() {
		public void run() {

			// While paused nothing is fetched and nothing is posted again, so the 15 s chain stops
			// until onResume posts reloadTask.
			if (!paused) {
				Log.e("YES", "reoload Mini");
				try {
					// Cancelling first keeps two fetches from running at once when this fires
					// while a task is still in flight; a null task on the first run is caught.
					loadTask.cancel(true);
				} catch (Exception e) {
				}
				progressBar.setVisibility(View.VISIBLE);
				try {
					loadTask = new IndLoadTask();
					loadTask.execute(new String[] { lastUrl });
				} catch (Exception ee) {

				}
			}
		}
	};

	private class IndLoadTask extends AsyncTask {
		@Override
		protected Object doInBackground(Object[] arg0) {
			return fetchInBackground((String[]) arg0);
		}

		@Override
		protected void onPostExecute(Object result) {
			showResult((String) result);
		}

		protected String fetchInBackground(String... params) {
			loadStarted = true;
			return fetchHtml(params[0]);
		}

		protected void showResult(String result) {

			// fetchHtml has set fetchSucceeded for this task before onPostExecute runs.
			if (fetchSucceeded) {
				try {
					html = result;
					fetchInProgress = false;
					// Only a response containing the text #SUCCESS# is rendered; any other
					// successful response keeps the current page and just clears the progress
					// views.
					if (html.contains("#SUCCESS#"))
						mainWebView.loadDataWithBaseURL("file:///android_asset/",
								html, "text/html", "utf-8", null);
					else {
						try {
							hideProgress();
						} catch (Exception e) {
						}
					}
					retryCount = 0;

					// Each successful result schedules the next refresh 15 s later.
					delayHandler.postDelayed(reloadTask, 15000);

				} catch (Exception e) {
				}
			} else {
				// A retry starts immediately, with no delay, and fetches url.
				if (retryCount < maxRetries) {

					try {
						loadTask.cancel(true);
						loadTask = new IndLoadTask();
						loadTask.execute(new String[] { url });
						Log.e("IC", String.valueOf(retryCount));
					} catch (Exception e) {
					}
				} else {
					try {
						hideProgress();
					} catch (Exception e) {
					}
					Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_SHORT).show();
					// After giving up, the regular 15 s reload is still scheduled, so fetching
					// resumes later.
					delayHandler.postDelayed(reloadTask, 15000);
				}

				retryCount++;
			}

			loadStarted = true;
			fetchInProgress = false;

			progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Market links go to whatever activity handles them; every other URL is loaded by
	 * hiddenWebView itself.
	 */
	private class MarketLinkClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			if (url != null && url.startsWith("market://")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				return true;
			}
			// Returning false lets the WebView follow the link normally.
			return false;
		}
	}

	String lastLoadedUrl = "";
	String mainUrlMarker = "";
	String secondUrlMarker = "";
	int adRefreshMs = 300000, pageRefreshMs = 300000;
	FileOutputStream outStream = null;
	OutputStreamWriter outWriter = null;

	/**
	 * Set on both mainWebView and extraWebView; a finished page hides the dialog and bar, a
	 * started one shows the bar.
	 */
	private class IndPageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			hideProgress();

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.startsWith("market://")) {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
				}
				return true;
			}

			// Links in pages loaded with the asset base arrive with the asset prefix. Swapping it
			// for assetUrlPrefix gives the address that later fetches use.
			scoreActivityInd.this.url = url.replace("file:///android_asset/", assetUrlPrefix);

			// lastLoadedUrl keeps the link as tapped, before the prefix swap.
			lastLoadedUrl = url;
			// A link containing mainUrlMarker is refetched in place. One containing secondUrlMarker
			// only shows progress. Any other link opens scoreActivityfull. All three return true,
			// so the WebView never navigates by itself.
			if (url.contains(mainUrlMarker))
			{

				try {
					loadTask.cancel(true);
				} catch (Exception ee) {
				}
				try {
					progressBar.setVisibility(View.VISIBLE);
					loadTask = new IndLoadTask();
					loadTask.execute(new String[] { scoreActivityInd.this.url });

				} catch (Exception ee) {
					progressBar.setVisibility(View.GONE);
				}
			} else if (url.contains(secondUrlMarker)) {

				try {
					progressBar.setVisibility(View.VISIBLE);

				} catch (Exception ee) {
					progressBar.setVisibility(View.GONE);
				}
			} else {

				// The interstitial is shown at most once, tracked by
				// choiceActivity.adShown. When it is shown, the listener set in onCreate
				// starts scoreActivityfull with url, so it is not started here.
				if (!choiceActivity.adShown) {
					// interstitialAd and adShown are statics in choiceActivity. If the ad is not
					// loaded yet the page opens directly and adShown stays false, so a later tap
					// can still show it.
					if (choiceActivity.interstitialAd.isLoaded()) {
						choiceActivity.interstitialAd.show();
						choiceActivity.adShown = true;
					} else {
						Intent intent = new Intent(scoreActivityInd.this,
								scoreActivityfull.class);
						intent.putExtra("url", scoreActivityInd.this.url);
						startActivity(intent);
					}

				} else {

					Intent intent = new Intent(scoreActivityInd.this,
							scoreActivityfull.class);
					intent.putExtra("url", scoreActivityInd.this.url);
					startActivity(intent);
				}

				return true;
			}
			return true;
		}
	}

	/**
	 * On failure it returns closing tags without #SUCCESS# and sets fetchSucceeded false, so
	 * showResult retries instead of rendering; fetchInProgress is cleared here too.
	 */
	public String fetchHtml(String source) {

		String html;

		try {
			fetchInProgress = true;
			
			
			html = HttpUtil.fetchLines(url);
			fetchSucceeded = true;
		} catch (Exception exc) {
			fetchInProgress = false;
			html = "</div></body></html>";
			fetchSucceeded = false;
		}

		return html;

	}

	void startLoading() {

		// baseUrl is the first call's result with every occurrence of the second call's result
		// replaced by seriesKey, so each series gives its own address.
		baseUrl = com.google.ads.b.a.a.y().replace(
				com.google.ads.b.a.a.t(), seriesKey);

		try {
			loadingDialog = LoadingDialog.show(scoreActivityInd.this, "", "",
					true, true);

			// url and lastUrl both start from baseUrl; link taps later change url only.
			url = baseUrl;
			lastUrl = baseUrl;

			try {
				adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

				RelativeLayout.LayoutParams lpAdParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
						RelativeLayout.TRUE);
				adView.setBackgroundColor(Color.rgb(47, 45, 45));

				adRequest = new AdRequest.Builder()
						.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB").build();

				layout.addView(adView, lpAdParams);
			} catch (Exception e) {

			}

			// No fetch starts here; run posts loadConfig, which starts the first one.
			new Thread(this).start();

		} catch (Exception e) {

		}

	}

	/**
	 * Must run before any link tap is handled, since IndPageClient compares links against the
	 * markers and rewrites them with assetUrlPrefix set here.
	 */
	void loadConfig() {

		secondUrl = com.google.ads.b.a.a.n();
		assetUrlPrefix = com.google.ads.b.a.a.o();

		mainUrlMarker = com.google.ads.b.a.a.p();
		secondUrlMarker = com.google.ads.b.a.a.q();

		errorMessage = "Network Problem";

		try {
			progressBar.setVisibility(View.VISIBLE);
			loadTask = new IndLoadTask();
			loadTask.execute(new String[] { url });

		} catch (Exception e) {

		}

	}

	/**
	 * Dismisses the full-screen dialog if it is up and hides the bar; called when a page renders
	 * and when a result has nothing to show.
	 */
	public void hideProgress() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
		} catch (Exception e) {
		}

		progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		mainWebView.stopLoading();

		loadTask.cancel(true);

		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

		// Blanking the page and setting paused below make a pending reloadTask do nothing after
		// the screen closes.
		mainWebView.loadData("", "text/html", "utf-8");
		finish();
		paused = true;
	}

	@Override
	@SuppressLint("JavascriptInterface")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the display on while scores are shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.scorenew);
		mainWebView = (WebView) findViewById(R.id.wvScore);

		mainWebView.setBackgroundColor(Color.parseColor("#302D2D"));

		mainWebView.getSettings().setJavaScriptEnabled(true);
		mainWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		mainWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		// hiddenWebView runs scripts with database storage enabled and only routes market links.
		hiddenWebView = (WebView) findViewById(R.id.wvExtra);
		hiddenWebView.getSettings().setJavaScriptEnabled(true);
		hiddenWebView.getSettings().setDatabaseEnabled(true);
		hiddenWebView.setWebViewClient(new MarketLinkClient());

		mainWebView.setWebViewClient(new IndPageClient());

		mainWebView.requestFocus(View.FOCUS_DOWN);

		jsBridge = new JsBridge(this);
		// Page scripts reach jsBridge under the name "JSInterface"; JsBridge declares no methods
		// of its own. Before API 17 a script could reach any public method, getClass() among
		// them, so the bridge is added only from API 17.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			mainWebView.addJavascriptInterface(jsBridge, "JSInterface");

		extraWebView = (WebView) findViewById(R.id.wvScore1);

		extraWebView.setBackgroundColor(Color.parseColor("#302D2D"));

		paused = false;

		extraWebView.getSettings().setJavaScriptEnabled(true);
		extraWebView.getSettings().setAllowFileAccessFromFileURLs(false);
		extraWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		extraWebView.requestFocus(View.FOCUS_DOWN);
		extraWebView.setWebViewClient(new IndPageClient());

		progressBar = (LinearLayout) findViewById(R.id.llProgressBar);
		progressBar.setVisibility(View.GONE);

		layout = (RelativeLayout) findViewById(R.id.llScore);

		// seriesKey must be read before startLoading, which builds baseUrl from it.
		seriesKey = choiceActivity.selectedSeries;

		try {
			startLoading();
		} catch (Exception e) {

		}

		// Get tracker.
		try {
			Tracker tracker = ((AnalyticsApplication) getApplication()).getTracker();
			tracker.setScreenName("Series Indivisual View Score: "+choiceActivity.selectedSeriesName+" "+seriesKey);
			tracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The listener on the shared interstitial is replaced each time this screen is created
			// and removed in onDestroy; onAdClosed uses url as it stands when the ad closes.
			choiceActivity.interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					Intent intent = new Intent(scoreActivityInd.this,
							scoreActivityfull.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}

			});
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		try {
			// Clearing the listener keeps the shared ad from starting activities for a destroyed
			// screen.
			choiceActivity.interstitialAd.setAdListener(null);
		} catch (Exception e) {
		}

		super.onDestroy();

	}

	public class JsBridge {
		Context context;

		JsBridge(Context c) {
			context = c;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled here and returns true, so onBackPressed is not reached from it;
		// onPause then sets paused as the screen closes.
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

		} catch (Exception e) {
		}

		// Set after the ad pauses, so a reloadTask already posted does nothing once the screen is
		// hidden.
		paused = true;

	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			if (adView != null) {
				adView.resume();
			}

		} catch (Exception e) {
		}
		// paused is cleared before reloadTask is posted so it fetches at once; this also happens
		// on the first showing after onCreate.
		paused = false;

		try {
			delayHandler.post(reloadTask);
		} catch (Exception e) {
		}

		super.onResume();

	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			GoogleAnalytics.getInstance(scoreActivityInd.this).reportActivityStart(this);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			GoogleAnalytics.getInstance(scoreActivityInd.this).reportActivityStop(this);
		} catch (Exception e) {
		}
	}

	/**
	 * Entered on the thread started by startLoading.
	 */
	@Override
	public void run() {
		try {

			// loadConfig fills assetUrlPrefix and the link markers that IndPageClient relies on, then
			// starts the first fetch. It touches views, so it runs on the main thread.
			runOnUiThread(new Runnable() {
				public void run() {
					loadConfig();
				}
			});
			// The ad request goes through adHandler so loadAd runs on the main thread.
			adHandler.sendEmptyMessage(0);
		} catch (Exception e) {

		}
	}

}
