/*
 * Shows two live-score panes, each a WebView filled with HTML that an AsyncTask downloads and
 * places after a shared header of styles and script. onCreate sets up the views and calls
 * startLoading, which adds a bottom banner and starts a thread whose run() posts loadScores to the
 * main thread; loadScores fetches the main pane from url and the second pane from secondUrl. A
 * failed fetch is retried up to maxRetries times, with a separate counter for each pane, and a
 * success resets that counter. Links tapped in the panes are rewritten and then refetched into a
 * pane, handed to the market app, or opened in scoreActivityfull, sometimes after an interstitial
 * ad.
 */
package com.live.ipl2015;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.Tracker;
import com.live.ipl2015.codec.HttpUtil;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

@SuppressLint("NewApi")
public class scoreActivityNew extends Activity implements Runnable {

	/**
	 * url is the address the main pane refetches on retry and the extra handed to
	 * scoreActivityfull; it starts as defaultUrl and is replaced by every non-market link the pane
	 * client handles, after asset-prefix rewriting.
	 */
	String url, baseUrl = "";
	/**
	 * Keeps the link exactly as tapped, before rewriting.
	 */
	String lastLoadedUrl = "";
	String defaultUrl = "", scriptHtml = "";
	String pageHtml = "";
	PackageInfo packageInfo;
	WebView scoreWebView, scoreSecondWebView, extraWebView;
	LoadingDialog progressDialog;
	RelativeLayout scoreContainer;
	/**
	 * cssMarker holds only a placeholder until loadScores overwrites it, which happens before
	 * loadScores starts any fetch.
	 */
	String versionName = "", errorMessage, cssMarker = "#CSS#";
	/**
	 * maxRetries caps the automatic refetches for each pane; the two counters count consecutive
	 * failures and go back to 0 after a successful load.
	 */
	int versionCode = 0, maxRetries = 5, mainRetryCount = 0;
	int secondRetryCount = 0;
	SecondScoreTask secondTask;
	MainScoreTask mainTask;
	private AdView adView;
	AdRequest adRequest;
	LinearLayout progressBar;
	String secondUrl = "", assetUrlPrefix = "";
	String mainUrlMarker = "", secondUrlMarker = "";
	NewScoreJsInterface jsInterface;
	/**
	 * fetchOk and loadSucceeded are written on the task worker thread inside fetchPage; what a
	 * pane shows is decided by each task's own succeeded copy.
	 */
	Boolean fetchOk, isPaused = false, loadSucceeded;
	int mainRefreshInterval = 300000, secondRefreshInterval = 300000;
	final Handler uiHandler = new Handler();
	FileOutputStream logFileStream = null;
	OutputStreamWriter logWriter = null;

	/**
	 * Runs on a task worker thread. The request goes to pageUrl plus "?" plus the current
	 * millisecond clock, so every request address differs. On any exception both flags become
	 * false and the closing tags for the div and body that scriptHtml opens are returned; the
	 * tasks check their flag and do not show that fallback.
	 */
	public String fetchPage(String pageUrl) {
		String pageContents = "";
		try {
			fetchOk = true;
			pageContents = HttpUtil
					.fetchLines(pageUrl + "?" + System.currentTimeMillis());
			loadSucceeded = true;
		} catch (Exception e) {
			fetchOk = false;
			loadSucceeded = false;
			pageContents = "</div></body></html>";
		}
		return pageContents;
	}

	private static void restrictFileUrlAccess(WebSettings settings) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so messages sent from
	 * bgThread are handled there. If ad setup in startLoading failed before adView was assigned,
	 * the call throws and the exception is swallowed.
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

	@SuppressLint({ "JavascriptInterface" })
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.scorenew);
		// score webview
		scoreWebView = (WebView) findViewById(R.id.wvScore);
		scoreWebView.setBackgroundColor(Color.parseColor("#302D2D"));
		scoreWebView.getSettings().setJavaScriptEnabled(true);
		restrictFileUrlAccess(scoreWebView.getSettings());
		extraWebView = (WebView) findViewById(R.id.wvExtra);
		extraWebView.getSettings().setJavaScriptEnabled(true);
		extraWebView.getSettings().setDatabaseEnabled(true);
		// extraWebView intercepts only market links; it loads any other link itself.
		extraWebView.setWebViewClient(new MarketWebViewClient());
		scoreWebView.setWebViewClient(new NewScoreWebViewClient());
		scoreWebView.requestFocus(View.FOCUS_DOWN);

		jsInterface = new NewScoreJsInterface(this);
		// Before API 17 a page script could reach any public method of the bridge, getClass()
		// among them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			scoreWebView.addJavascriptInterface(jsInterface, "JSInterface");

		// second score webview
		scoreSecondWebView = (WebView) findViewById(R.id.wvScore1);
		scoreSecondWebView.setBackgroundColor(Color.parseColor("#302D2D"));
		isPaused = false;
		scoreSecondWebView.getSettings().setJavaScriptEnabled(true);
		restrictFileUrlAccess(scoreSecondWebView.getSettings());
		scoreSecondWebView.requestFocus(View.FOCUS_DOWN);
		// The second pane uses the same link handling as the main pane but gets no JavaScript
		// bridge.
		scoreSecondWebView.setWebViewClient(new NewScoreWebViewClient());

		progressBar = (LinearLayout) findViewById(R.id.llProgressBar);
		// The bar stays hidden until a fetch or page load starts.
		progressBar.setVisibility(View.GONE);
		scoreContainer = (RelativeLayout) findViewById(R.id.llScore);
		// This header goes in front of every fetched body. It opens the body and a content div
		// that the body fills, and loaded() sizes the horizontal scrollers. For #past, each page
		// is window.innerWidth wide and the strip holds pWidth pages: innerWidth 360 and pWidth 3
		// give a 1080px, 300% strip of 360px items. #live is sized the same way only when lWidth
		// exceeds 1. With iScroll snapping, onScrollEnd marks indicator item currPageX+1 as
		// active, because nth-child counts from 1 and currPageX counts from 0.
		scriptHtml = "<script type='text/javascript'>var myScroll;var isLive=false;var isRecent=false;var lWidth=1;var pWidth=1;function delayLoaded(){setTimeout(function(){loaded},1000);};function loaded(){var width=window.innerWidth;var cssHtml='#past{min-width:'+width+'px;}#past .scroller{min-width:'+width*pWidth+'px;width:'+(100*pWidth)+'%;}#past .scroller li{width:'+width+'px;}';if(lWidth>1){cssHtml+='#live{min-width:'+width+'px;}#live .scroller{min-width:'+width*lWidth+'px;width:'+(100*lWidth)+'%;}#live .scroller li{width:'+width+'px;}';}document.getElementById('extraCss').innerHTML='<style>'+cssHtml+'</style>';if(isLive && lWidth>1){new iScroll('live',{snap: true,momentum: false,hScrollbar: false,onScrollEnd: function (){document.querySelector('#indLive > li.active').className='';document.querySelector('#indLive > li:nth-child(' + (this.currPageX+1) + ')').className='active';}});}if(isRecent){new iScroll('past',{snap: true,momentum: false,hScrollbar: false,vScrollbar: false,desktopCompatibility: true,onScrollEnd: function (){document.querySelector('#indPast > li.active').className='';document.querySelector('#indPast > li:nth-child(' + (this.currPageX+1) + ')').className='active';}});}}document.addEventListener('DOMContentLoaded', delayLoaded, false);</script></head><body><div id='extraCss'></div><div id='content' >";
		// If the package info is missing, versionCode stays 0 and versionName stays empty;
		// otherwise both are read from the installed package.
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(),
					0);
		} catch (PackageManager.NameNotFoundException e) {
			versionCode = 0;
			versionName = "";
		}
		if (packageInfo != null) {
			versionCode = packageInfo.versionCode;
			versionName = packageInfo.versionName;
		}
		if (versionName == null || versionName == "") {
			versionName = "null";
		}
		// Failures in startLoading are swallowed so that analytics and the ad listener are still
		// set up.
		try {
			startLoading();
		} catch (Exception e) {
		}
		try {
			Tracker t = ((AnalyticsApplication) this.getApplication())
					.getTracker();
			t.setScreenName("Home Screen - View Score");
			t.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// interstitial listener: opens the full scorecard
		try {

			// Registers on the interstitial held by choiceActivity. When that ad is closed, the
			// full scorecard opens for whatever url holds at that moment, normally the link that
			// caused the ad to show; onDestroy removes this listener again.
			choiceActivity.interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdClosed() {
					Intent scoreIntent = new Intent(scoreActivityNew.this,
							scoreActivityfull.class);
					scoreIntent.putExtra("url", url);
					startActivity(scoreIntent);
				}
			});
		} catch (Exception e) {

		}

	}

	/**
	 * url must be set before the worker thread starts, because run() posts loadScores, which hands
	 * url to MainScoreTask. Ad setup failures are swallowed so the thread still starts.
	 */
	void startLoading() {
		// m()'s result becomes both url and baseUrl. The dialog opened below stays up until a pane
		// finishes a page or the second task reports.
		defaultUrl = com.google.ads.b.a.a.m();
		try {
			progressDialog = LoadingDialog
					.show(this, "", "", true, true);

			url = defaultUrl;
			baseUrl = url;
			try {
				adView = new AdView(this);

				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(getResources().getString(
						R.string.banner_ad_unit_id));
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The banner spans the full width and is pinned to the bottom of scoreContainer.
				adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
				adView.setBackgroundColor(Color.rgb(47, 45, 45));
				adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
				scoreContainer.addView(adView, adParams);
			} catch (Exception e) {
			}

			// The thread starts after adView and adRequest are assigned, because the message it
			// sends makes adHandler use both.
			Thread bgThread = new Thread(this);
			bgThread.start();

		} catch (Exception e) {

		}
	}

	/**
	 * Posted by run() to the main thread, since it touches views. Every successful load prepends
	 * cssMarker to the fetched body.
	 */
	void loadScores() {
		// These four values must be set before links are handled: shouldOverrideUrlLoading
		// rewrites with assetUrlPrefix and chooses a pane with the two markers.
		secondUrl = com.google.ads.b.a.a.n();
		assetUrlPrefix = com.google.ads.b.a.a.o();
		mainUrlMarker = com.google.ads.b.a.a.p();
		secondUrlMarker = com.google.ads.b.a.a.q();
		errorMessage = "Network Problem";
		// Every "$$" in the h2 resource becomes "%", and scriptHtml is appended to form the
		// header.
		cssMarker = getResources().getString(R.string.h2)
				.replace("$$", "%")
				+ scriptHtml;
		try {
			// Both tasks start together and each hides the bar when it reports, so the bar can
			// disappear while the other pane is still loading.
			progressBar.setVisibility(View.VISIBLE);
			mainTask = new MainScoreTask();
			mainTask.execute(new String[] { url });
			secondTask = new SecondScoreTask();
			secondTask.execute(new String[] { secondUrl });
		} catch (Exception e) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		// Clearing the listener stops a later close of the shared interstitial from starting
		// scoreActivityfull on behalf of this destroyed activity.
		try {
			choiceActivity.interstitialAd.setAdListener(null);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	public class NewScoreJsInterface {
		Context context;

		/** Instantiate the interface and set the context */
		NewScoreJsInterface(Context c) {
			context = c;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onResume() {
		isPaused = false;
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
			// Activity start and stop are reported to analytics as a pair, here and in onStop.
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();

		try {
			com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception e) {

		}
	}

	/**
	 * Used by both panes: it links the progress views to page loads and routes each tapped link
	 * into this activity's own fetch logic.
	 */
	private class NewScoreWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

			try {
				// Whichever pane finishes first dismisses the dialog opened in startLoading.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// cancel the old task & load the new url
			if (url != null && url.startsWith("market://")) {
				try {
					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(myIntent);
				} catch (Exception e) {

				}
				return true;
			}

			scoreActivityNew.this.url = url.replace("file:///android_asset/", assetUrlPrefix);
			lastLoadedUrl = url;
			// The markers are tested on the link as tapped, before rewriting. A main-marker link
			// cancels the running task, so any result it has not yet delivered goes to onCancelled
			// instead of showResult. A new task then fetches the rewritten url.
			if (url.contains(mainUrlMarker)) {
				try {
					mainTask.cancel(true);
				} catch (Exception e) {
				}
				try {
					progressBar.setVisibility(View.VISIBLE);
					mainTask = new MainScoreTask();
					mainTask.execute(new String[] { scoreActivityNew.this.url });
					return true;
				} catch (Exception e) {

				}
			}

			else if (url.contains(secondUrlMarker)) {
				try {
					secondTask.cancel(true);
				} catch (Exception e) {
				}

				try {
					progressBar.setVisibility(View.VISIBLE);

					secondTask = new SecondScoreTask();
					secondTask.execute(new String[] { scoreActivityNew.this.url });
					return true;
				} catch (Exception e) {

				}

			} else {
				// adShown is a static flag, so the interstitial is shown at most once
				// per process. Once it is shown, the listener set in onCreate starts the full
				// scorecard.
				if (choiceActivity.adShown
						|| !choiceActivity.interstitialAd.isLoaded()) {
					// The full scorecard opens directly when the ad was already shown or is not
					// loaded. Both branches return true, so the pane keeps its current page.
					Intent scoreIntent = new Intent(scoreActivityNew.this,
							scoreActivityfull.class);
					scoreIntent.putExtra("url", scoreActivityNew.this.url);
					startActivity(scoreIntent);
					return true;
				} else {
					choiceActivity.interstitialAd.show();
					choiceActivity.adShown = true;
					return true;

				}
			}

			// This line is reached only when starting a replacement task threw; the link is still
			// consumed.
			progressBar.setVisibility(View.GONE);

			return true;
		}

	}

	/**
	 * Fetches one page for the main pane on a worker thread, then shows it or retries on the main
	 * thread.
	 */
	private class MainScoreTask extends AsyncTask<String, String, String> {
		// This task's own outcome: the other task's fetch may reset the shared loadSucceeded
		// before this result is delivered.
		Boolean succeeded;

		protected String doInBackground(String... args) {
			String page = fetchPage(args[0]);
			succeeded = loadSucceeded;
			return page;
		}

		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			// The header and body are loaded with the asset base so relative resources resolve
			// inside the app's assets, and the retry counter restarts at 0.
			if (succeeded) {

				try {
					pageHtml = cssMarker + result;
					fetchOk = false;
					scoreWebView
							.loadDataWithBaseURL(
									"file:///android_asset/",
									pageHtml,
									"text/html", "utf-8", null);
					mainRetryCount = 0;
				} catch (Exception e) {

				}
			} else {
				// Each retry starts immediately with the current url. With maxRetries 5, failures
				// at counts 0 to 4 each start a retry, so the sixth failure in a row, at count 5,
				// shows the toast and no further fetch starts.
				if (mainRetryCount < maxRetries) {
					try {
						mainTask.cancel(true);

						mainTask = new MainScoreTask();
						mainTask.execute(new String[] { url });
						Log.e("IC", String.valueOf(mainRetryCount));
					} catch (Exception e) {

					}
				} else {
					Toast.makeText(getApplicationContext(),
							"Network Connection Error", Toast.LENGTH_SHORT)
							.show();
				}
				mainRetryCount++;
			}
			fetchOk = false;
			progressBar.setVisibility(View.GONE);
		}

	}

	/**
	 * Same fetch-and-show cycle as MainScoreTask, for the second pane.
	 */
	private class SecondScoreTask extends
			AsyncTask<String, String, String> {
		Boolean succeeded;

		protected String doInBackground(String... args) {
			String page = fetchPage(args[0]);
			succeeded = loadSucceeded;
			return page;
		}

		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			if (succeeded) {
				try {
					pageHtml = cssMarker + result;
					scoreSecondWebView
							.loadDataWithBaseURL(
									"file:///android_asset/",
									pageHtml,
									"text/html", "utf-8", null);
					secondRetryCount = 0;
				} catch (Exception e) {

				}
			} else {
				// Retries always refetch secondUrl, even when the pane last showed a tapped link's
				// page. After maxRetries consecutive failures the retries stop with no toast.
				if (secondRetryCount < maxRetries) {
					try {
						secondTask.cancel(true);
						secondTask = new SecondScoreTask();
						secondTask.execute(new String[] { secondUrl });
						Log.e("PC", String.valueOf(secondRetryCount));
					} catch (Exception e) {

					}
				}
				secondRetryCount++;
			}

			// The dialog is dismissed whatever the outcome, so a failed fetch does not leave it
			// showing.
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception e) {

			}
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		// Stops the main pane and cancels its task, then loads empty content into it before
		// finishing.
		scoreWebView.stopLoading();
		mainTask.cancel(true);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		scoreWebView.loadData("", "text/html", "utf-8");// flush the
														// data
		finish();
		isPaused = true;
	}

	private class MarketWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only market links are intercepted; returning false for any other URL lets
			// extraWebView load it itself.
			if (url != null && url.startsWith("market://")) {
				try {
					Log.d("TTT", "url..." + url);
					Intent myIntent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(myIntent);
				} catch (Exception e) {

				}
				return true;
			}

			return false;
		}

	}

	/**
	 * Runs on bgThread. It has the main thread load the scores, then asks adHandler to request the
	 * ad there.
	 */
	@Override
	public void run() {

		try {
			// runOnUiThread queues loadScores on the main thread's looper, and the ad message is
			// queued on the same looper after it.
			runOnUiThread(new Runnable() {
				public void run() {
					loadScores();
				}
			});
			adHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		}

	}

}
