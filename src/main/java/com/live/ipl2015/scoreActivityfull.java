package com.live.ipl2015;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.live.ipl2015.codec.HttpUtil;

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public class scoreActivityfull extends Activity implements Runnable {

	// Every fetch uses this address; it comes from the intent extra and is replaced by each
	// intercepted link.
	String url;

	WebView scoreWebView;
	LoadingDialog progressDialog;
	AdRequest adRequest;
	private AdView adView;

	RelativeLayout scoreContainer;
	String errorPage, cssMarker = "#CSS#";
	// fetchOk is written by fetchPage on the worker thread and read in onPostExecute to choose
	// between showing the page and showing the error toast.
	Boolean fetchOk, loading;
	LinearLayout progressBar;

	Boolean isPaused = false;
	Boolean refreshDue = false;
	FullScoreJsInterface jsInterface;
	String pageHtml = "";
	FetchHtmlTask fetchTask;
	SharedPreferences prefs;
	LoadUrlTask loadTask = new LoadUrlTask();
	final Handler uiHandler = new Handler();
	int timeoutMs = 300000, retryIntervalMs = 300000;
	String lastUrl = "";

	// always loads the current url field, not the given argument
	public String fetchPage(String pageUrl) {
		String pageContents = "";
		try {
			loading = true;
			pageContents = HttpUtil.fetchLines(url);
			fetchOk = true;
		} catch (Exception e) {
			// On any exception fetchOk becomes false; callers decide what to do from the flag, not
			// from the returned text.
			loading = false;
			pageContents = errorPage;
			fetchOk = false;
		}
		return pageContents;
	}

	// On API 16 and later, scripts in pages with a file: origin, as the asset-based page has, may
	// not read other file URLs or other origins.
	private static void restrictFileUrlAccess(WebSettings settings) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			settings.setAllowFileAccessFromFileURLs(false);
			settings.setAllowUniversalAccessFromFileURLs(false);
		}
	}

	// If the intent carries no extras, getExtras() returns null and the exception skips the
	// banner, the thread and the fetch alike.
	void startLoading() {
		try {
			progressDialog = LoadingDialog
					.show(this, "", "", true, true);
			Bundle extras = getIntent().getExtras();
			url = extras.getString("url");
			try {
				adView = new AdView(this);

				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(getResources().getString(
						R.string.banner_ad_unit_id));
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adView.setBackgroundColor(Color.rgb(47, 45, 45));
				adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").build();
				scoreContainer.addView(adView, adParams);
			} catch (Exception e) {

			}

			// Starts after the banner fields are set, because its message makes refreshHandler use
			// adView and adRequest.
			Thread bgThread = new Thread(this);
			bgThread.start();

			// This is the first page fetch. The dialog shown above stays until onPageFinished or a
			// failed fetch dismisses it.
			fetchTask = new FetchHtmlTask();
			fetchTask.execute(new String[] { url });
		} catch (Exception e) {

		}
	}

	void refreshContent() {

	}

	// Built on the main thread while the activity is constructed, so messages from bgThread run
	// there. It requests the banner, then sets refreshDue once at least 28,800,000 ms (eight
	// hours) have passed since the time stored under lastAddDate. A missing entry reads as 0, so
	// the check passes; a time stored nine hours ago gives 32,400,000 ms and also passes.
	private Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				adView.loadAd(adRequest);
			} catch (Exception e) {
			}
			long lastAdDate = prefs.getLong("lastAddDate", 0);
			if ((System.currentTimeMillis() - lastAdDate) >= 28800000) {
				refreshDue = true;
			}
			try {
				refreshDue.booleanValue();
			} catch (Exception e) {
			}
		}
	};

	@SuppressLint({ "NewApi", "JavascriptInterface" })
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.scorefull);
		scoreWebView = (WebView) findViewById(R.id.wvScore);
		scoreWebView.setBackgroundColor(Color.parseColor("#302D2D"));
		scoreWebView.getSettings().setJavaScriptEnabled(true);
		scoreWebView.getSettings().setDomStorageEnabled(true);
		restrictFileUrlAccess(scoreWebView.getSettings());
		scoreWebView.getSettings().setDatabaseEnabled(true);
		// Web database files go in the app's private data directory: /data/data/, then the package
		// name, then /databases/.
		String dbPath = "/data/data/" + scoreWebView.getContext().getPackageName() + "/databases/"; 
		scoreWebView.getSettings().setDatabasePath(dbPath);
		jsInterface = new FullScoreJsInterface(this);
		// This must come before startLoading, because the handler triggered from its thread reads
		// prefs.
		prefs = getSharedPreferences("ipl2013", Context.MODE_PRIVATE);
		// Before API 17 a page script could reach any public method of the bridge, getClass()
		// among them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
			scoreWebView.addJavascriptInterface(jsInterface, "JSInterface");
		scoreWebView.setWebViewClient(new FullScoreWebViewClient());
		// Page console messages go to the log with their line and source; returning true marks
		// them as handled.
		scoreWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                Log.d("MyApplication", cm.message() + " ln " + cm.lineNumber() + " of " + cm.sourceId());
                return true;
            }
        });
		progressBar = (LinearLayout) findViewById(R.id.llProgressBar);
		isPaused = false;
		scoreContainer = (RelativeLayout) findViewById(R.id.llScore);
		try {
			startLoading();
		} catch (Exception e) {
		}
		// Records a screen view named "Full Scorecard"; analytics failures are ignored.
		try {
			Tracker t = ((AnalyticsApplication) this.getApplication()).getTracker();
			t.setScreenName("Full Scorecard");
			t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		scoreWebView.stopLoading();
		// Cancelling the fetch means a result it has not yet delivered never reaches
		// showFetchResult; the view is then cleared before finishing.
		fetchTask.cancel(true);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		scoreWebView.loadData("", "text/html", "utf-8");
		isPaused = true;
		finish();
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	public class FullScoreJsInterface {
		Context context;

		/** Instantiate the interface and set the context */
		FullScoreJsInterface(Context c) {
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
		// Runs on every resume, including right after onCreate, so the view first loads B()'s URL.
		// If the first fetch finishes after that, its page replaces this content.
		scoreWebView.loadUrl(com.google.ads.b.a.a.B());
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();

		try {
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

	private class FullScoreWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			// A finished page dismisses the dialog and hides the bar.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			scoreActivityfull.this.url = url.replace("file:///android_asset/", com.google.ads.b.a.a.o());
			lastUrl = url;

			// A dialog is shown only if none is up, so repeated taps do not stack dialogs.
			if (progressDialog == null || !progressDialog.isShowing()) {
				progressDialog = LoadingDialog.show(
						scoreActivityfull.this, "", "", false,
						true);
			}

			try {
				// The old task is cancelled first so its late result goes to onCancelled and
				// cannot replace the page from the new fetch.
				fetchTask.cancel(true);
			} catch (Exception e) {

			}
			try {
				fetchTask = new FetchHtmlTask();
				fetchTask.execute(new String[] { scoreActivityfull.this.url });
			} catch (Exception e) {

			}

			// Always consumed, so the view never follows an intercepted link itself.
			return true;
		}

	}

	// Fetches the page for url on a worker thread and shows it on the main thread.
	private class FetchHtmlTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			return fetchPage(url);
		}

		protected void onPostExecute(String result) {
			showFetchResult(result);
		}

		protected void showFetchResult(String result) {
			// On success the HTML is loaded with the asset base, and onPageFinished dismisses the
			// dialog later. On failure the dialog is dismissed here, because no page load follows
			// to dismiss it.
			if (fetchOk) {
				try {
					pageHtml = result;
					loading = false;
					scoreWebView
							.loadDataWithBaseURL(
									"file:///android_asset/",
									pageHtml,
									"text/html", "utf-8", null);
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(scoreActivityfull.this,
						"Network Connection Error", Toast.LENGTH_SHORT)
						.show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			loading = false;
			progressBar.setVisibility(View.GONE);
		}

	}

	// On success this task keeps the fetched text in pageHtml, but loads B()'s URL into the view
	// rather than that text.
	private class LoadUrlTask extends AsyncTask<String, String, String> {

		protected String doInBackground(String... args) {
			String modifiedUrl = url.replace(
					com.google.ads.b.a.a.z(),
					com.google.ads.b.a.a.A());
			return fetchPage(modifiedUrl);
		}

		protected void onPostExecute(String result) {
			showResult(result);
		}

		protected void showResult(String result) {
			if (fetchOk) {
				try {
					pageHtml = result;
					loading = false;
					scoreWebView.loadUrl(com.google.ads.b.a.a.B());
				} catch (Exception e) {
				}
			} else {
				Toast.makeText(scoreActivityfull.this,
						"Network Connection Error", Toast.LENGTH_SHORT)
						.show();
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
			loading = false;
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void run() {

		try {
			refreshContent();
			refreshHandler.sendEmptyMessage(0);
		} catch (Exception e) {
		}

	}

}
