/*
 * Shows a remote privacy policy page in a WebView, with a ProgressBar that is visible while each
 * page loads. onCreate first checks for a network. Only when one is present does it configure the
 * WebView through setupWebView and load the page; otherwise it shows a toast and leaves the
 * WebView blank. Links tapped inside the page load in the same WebView, and the home button acts
 * as back.
 */
package com.live.ipl2015;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

@SuppressWarnings("deprecation")
public class PrivacyPolicy extends Activity {
	WebView webView;
	ProgressBar progressBar;

	/**
	 * Keeps the context it is given but overrides nothing, so the WebView gets default chrome
	 * behavior.
	 */
	private class PrivacyChromeClient extends WebChromeClient {
		Context mContext;

		public PrivacyChromeClient(Context context) {
			super();
			mContext = context;
		}
	}

	private void setupWebView() {
		
		
		webView.setWebChromeClient(new PrivacyChromeClient(PrivacyPolicy.this));
		// Page start shows the progress bar, and page finish or an error hides it. Each of these
		// also invalidates the options menu so that it is rebuilt.
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(final WebView view, final String url) {
				super.onPageFinished(view, url);
				progressBar.setVisibility(View.GONE);
		        invalidateOptionsMenu();
			}
			
			public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
		          progressBar.setVisibility(View.VISIBLE);
		          invalidateOptionsMenu();
				
			}

			// This overload takes a WebResourceRequest and exists only from API level 23 onward.
			public void onReceivedError(final WebView view, final WebResourceRequest request, WebResourceError error) {
				        	super.onReceivedError(view, request, error);
				        	progressBar.setVisibility(View.GONE);
				        	invalidateOptionsMenu();

		      }

		 @Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        webView.loadUrl(url);
		        return true;
		    }
		});

		// The cache, including disk files, and the back history are wiped each time setup runs, so
		// the page is fetched fresh.
		webView.clearCache(true);
		webView.clearHistory();

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * Only checks that an active network exists. A network that is present but not yet connected
	 * still counts as available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null;
	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy_policy);
		webView = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		if (isNetworkAvailable(this)) {
			setupWebView();
			webView.loadUrl("http://apps.example/android/privacy_policy.php");
		} else {
			Toast.makeText(this, "Check your internet connection.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// Up behaves like back, and every item is reported as handled by returning true.
		if (menuItem.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

}
