package com.live.ipl2015;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.live.ipl2015.codec.HttpUtil;

/**
 * Shows the point table page of the selected series as the server sends it.
 */
public class pointTableActivity extends Activity {

	WebView webView;
	LinearLayout progressBar;
	LoadingDialog progressDialog;
	String url = "";
	String html = "";
	Boolean fetchSucceeded = false;

	/** The address template whose series part is replaced by the selected series. */
	String template() {
		return com.google.ads.b.a.a.a();
	}

	/** fetchText drops the success marker, and gives "" when the page lacks it. */
	String fetchPage() {
		return HttpUtil.fetchText(url + "?" + System.currentTimeMillis());
	}

	private class PageLoadTask extends AsyncTask<String, Integer, String> {
		protected String doInBackground(String... urls) {
			try {
				html = fetchPage();
				fetchSucceeded = true;
			} catch (Exception ex) {
				fetchSucceeded = false;
			}
			return html;
		}

		@Override
		protected void onPostExecute(String result) {
			if (fetchSucceeded) {
				webView.loadDataWithBaseURL("file:///android_asset/", result, "text/html", "utf-8", null);
			} else {
				Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_SHORT).show();
			}
			try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			} catch (Exception ex) {
			}
			progressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score);
		webView = (WebView) findViewById(R.id.wvScore);
		progressBar = (LinearLayout) findViewById(R.id.llProgressBar);
		url = template().replace(com.google.ads.b.a.a.t(), choiceActivity.selectedSeries);
		progressDialog = LoadingDialog.show(this, "", null, true);
		new PageLoadTask().execute();
	}
}
