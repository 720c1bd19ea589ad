/*
 * Shows a score page fetched over HTTP and keeps it current with a timer. onCreate sets up the
 * WebView and calls startLoading, which adds a banner ad, starts a thread that runs run, and
 * launches the first ScoreLoadTask. run schedules the repeating refresh and hands the ad load to
 * adHandler on the main thread. Each ScoreLoadTask calls fetchHtml in the background and loads its
 * result into webView. ScorePageClient restarts the timer after each page, and fetchInProgress,
 * shared by the fetch and the timer task, makes a tick skip while a fetch is still running.
 */
package com.live.ipl2015;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.live.ipl2015.codec.HttpUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Fetches score HTML from url in the background and renders it into webView, then refreshes it on
 * a timer. The class implements Runnable so startLoading can schedule refreshes and request the
 * first ad on a separate thread.
 */
public class scoreActivity extends Activity implements Runnable {

    ScoreLoadTask loadTask;
    WebView webView;
    Boolean fetchSucceeded;
    final Handler handler = new Handler();
    TimerTask refreshTask;
    Timer timer = new Timer();
    /**
     * Set true when fetchHtml starts and set false only in showResult, so it covers the whole span
     * from request to render.
     */
    Boolean fetchInProgress;
    LinearLayout progressBar;
    RelativeLayout scoreLayout;
    LoadingDialog progressDialog;
    /**
     * The HTML most recently handed to the WebView, starting empty; a failed fetch returns this
     * value again.
     */
    String html = "";

    String url,fallbackHtml;   

    String versionName="";
    int versionCode = 0;
    String cssMarker = "#CSS#";
    private AdView adView;
	AdRequest adRequest;
    
    PackageInfo packageInfo;

    /**
     * Created on the main thread, so its messages and posted runnables run there; run and the
     * timer task use it to leave their worker threads.
     */
    private Handler adHandler = new Handler() {

		@Override
        public void handleMessage(Message msg) {
			try
			{
				adView.loadAd(adRequest);
			}
			catch(Exception e){}
			
		}
    };
    String lastUrl = "";
    int adRefreshMs = 145000, pageRefreshMs = 150000;


    /**
     * Restarts the refresh timer when a page finishes, and turns each link tap into a refetch
     * instead of a navigation.
     */
    private class ScorePageClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {

            // The full-screen dialog is dismissed here, after the page has rendered, not when the
            // fetch returns.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // A Timer takes each task once and no tasks after cancel, so a fresh one restarts the
            // refresh after every page, including one loaded after a link tap cancelled it.
            timer.cancel();
            timer = new Timer();
            scheduleRefresh();
            
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The tapped address is kept in lastUrl, but the fetch below uses the activity's url,
            // so a tap refreshes the current score page.
            lastUrl = url;
            
            // Periodic refreshes stop while this manual load runs; onPageFinished builds a new
            // Timer and starts them again.
            timer.cancel();

            // If a dialog is already up, no second one is stacked on it.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = LoadingDialog.show(scoreActivity.this, "", "", false, true);
            }

            try
            {
                loadTask = new ScoreLoadTask();
                loadTask.execute(new String[] { scoreActivity.this.url });
            }
            catch(Exception e)
            {
                Log.e("Erro", e.getMessage());

            }         
           
            // Returning true keeps the WebView from loading the tapped link itself.
            return true;

        }

    }

    /**
     * A raw AsyncTask: doInBackground casts its arguments to String[] and passes them on, but the
     * address fetched is the url field that fetchHtml reads.
     */
    private class ScoreLoadTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] arg0) {
            return fetchInBackground((String[]) arg0);
        }

        @Override
        protected void onPostExecute(Object result) {
            // onPostExecute runs on the main thread, so the WebView can be touched here.
            showResult((String) result);
        }
        
        protected String fetchInBackground(String... params) {

            return fetchHtml();
        }

        protected void showResult(String result) {
        	
        	try
        	{
        		// After a failed fetch the result is the previous html, so the same page is loaded
        		// again rather than a blank one.
        		html = result;
	            fetchInProgress = false;
	            // The asset base lets the page refer to files under assets by relative path.
	            webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
        	}
        	catch(Exception e){}       	
        	       	
        	// The small progress bar is hidden whether or not the load above succeeded.
        	progressBar.setVisibility(View.GONE);
        }
    }

	/**
	 * Called once from onCreate; adView and adRequest must exist before the thread started here
	 * reaches adHandler.
	 */
	void startLoading()
    {

		try 
		{
        progressDialog = LoadingDialog.show(scoreActivity.this, "", "", true, true);
       
        try
        {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));

            RelativeLayout.LayoutParams lpAdParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Pins the banner to the bottom of scoreLayout, under the WebView.
            lpAdParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            adView.setBackgroundColor(Color.rgb(47, 45, 45));

            adRequest = new AdRequest.Builder()
                     .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                     .build();             
            
            scoreLayout.addView(adView, lpAdParams);
        }
        catch(Exception e)
        {
        }

        // The new thread runs run(), which schedules refreshes and triggers the first ad load.
        new Thread(this).start();

        // The first fetch starts at once, without waiting for the timer.
        loadTask = new ScoreLoadTask();
        loadTask.execute(new String[] { url });
		
		}
		catch (Exception e) 
		{

			
		}
   
    }
	
	/**
	 * Schedules refreshTask on the current timer with a 10 s delay and a 15 s period: ticks at 10
	 * s, 25 s, 40 s and so on. Timer.schedule throws on a cancelled Timer, which the catch
	 * absorbs, so callers must first replace a cancelled timer.
	 */
	void scheduleRefresh()
    {
        try
        {
            refreshTask = new TimerTask() {
                public void run() {
                    
                    // A TimerTask runs on the Timer's own thread; posting to adHandler moves the
                    // view change and the AsyncTask start onto the main thread.
                    adHandler.post(new Runnable() {

                        public void run() {

                            // A tick that arrives while a fetch is running is dropped, not queued.
                            if (!fetchInProgress) {

                                try
                                {
                                    progressBar.setVisibility(View.VISIBLE);

                                    loadTask = new ScoreLoadTask();
                                    loadTask.execute(new String[] { url });
                                }
                                catch(Exception ee)
                                {
                                    progressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    });
                }
            };

            timer.schedule(refreshTask, 10000, 15000);
        }
        catch (Exception e)
        {
        }
    } 
	
	/**
	 * Runs on the AsyncTask worker thread. On success it returns the new page and sets
	 * fetchSucceeded; fetchInProgress stays true until showResult clears it on the main thread.
	 */
	public String fetchHtml() {
		try {
			
			fetchInProgress = true;
			String html = HttpUtil.fetchLines(url);
				fetchSucceeded = true;
				return html;
			
		} catch (Exception exc) {
		}
		// Any exception from the fetch ends up here. fetchSucceeded records the outcome, and
		// fallbackHtml, the page already shown, is returned in place of the new one.
		fetchSucceeded = false;
		fallbackHtml = html;
		return fallbackHtml;
	}
    
    /**
     * Stops the page load, the timer and the current task before finishing, so no refresh starts
     * after the screen closes.
     */
    @Override
  	public void onBackPressed() 
  	{
  		webView.stopLoading();
  		timer.cancel();
  		loadTask.cancel(true);
  		
  		if (progressDialog != null && progressDialog.isShowing()) {
	          progressDialog.dismiss();
        }  		
  		finish();
  	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.score);
		webView = (WebView) findViewById(R.id.wvScore);		
		webView.setBackgroundColor(Color.parseColor("#302D2D"));
		WebSettings webSettings = webView.getSettings();
		// Scripts run in the page, while pages loaded from file URLs cannot read other files or
		// reach other origins.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webView.setWebViewClient(new ScorePageClient());
		progressBar = (LinearLayout)findViewById(R.id.llProgressBar);		
		scoreLayout = (RelativeLayout)findViewById(R.id.llScore);

        try
        {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

        }
        catch (PackageManager.NameNotFoundException e)
        {
            this.versionCode = 0;
            this.versionName = "";
        }

        if (packageInfo != null)
        {

            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
        }

        if (versionName == null || versionName == "")
            versionName = "null";
		
		try 
    	{
    		startLoading();
    	} 
    	catch (Exception e) 
    	{
   
		}
		
		// Get tracker.
        try
        {
            // Relies on the application object being an AnalyticsApplication; any failure only
            // skips the screen hit.
            Tracker t = ((AnalyticsApplication) getApplication()).getTracker();
            t.setScreenName("Score");
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }
        catch(Exception e)
        {
        }
		
	}   
	
    
    @Override
    public void onDestroy() {
         // Releases the banner and cancels the timer, so no tick posts work after the activity is
         // gone.
         if (adView != null) {
            adView.destroy();
        }
        timer.cancel();
        super.onDestroy();
    }

		
    @Override
    public void onStart() {
        super.onStart();
        try
        {
            // Paired with reportActivityStop in onStop so analytics records when this screen is
            // visible.
            GoogleAnalytics.getInstance(scoreActivity.this).reportActivityStart(this);
        }
        catch(Exception e){}
    }

    @Override
    public void onStop() {
        super.onStop();
        try
        {
            GoogleAnalytics.getInstance(scoreActivity.this).reportActivityStop(this);
        }
        catch (Exception e){}
    }

	/**
	 * Entered only on the thread started by startLoading; scheduling on a Timer is allowed from
	 * any thread.
	 */
	@Override
	public void run() {

		try 
		{
		scheduleRefresh();
		// This runs on the thread started in startLoading. The empty message is handled by adHandler
		// on the main thread, so loadAd runs there and not here.
		adHandler.sendEmptyMessage(0);
		}
		catch (Exception e) 
		{

		}


	}
    
}
