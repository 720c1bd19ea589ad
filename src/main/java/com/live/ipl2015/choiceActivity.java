/*
 * Serves as the app's start screen. Its button handlers store a series code in the static
 * selectedSeries, which ipl2015Activity reads, and then open that screen, or they open the score,
 * series, apps, store and feedback screens. onCreate applies fonts and starts a background version
 * check that posts a store notification when a higher code is published. It also clears the files
 * directory once per new versionCode recorded in preferences, and begins loading an interstitial
 * ad. The score button shows that ad when it is ready and leaves opening the score screen to the
 * ad's close callback; otherwise it opens the score screen at once.
 */
package com.live.ipl2015;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.live.ipl2015.codec.HttpUtil;
import com.live.ipl2015.font.util.FontUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("deprecation")
@SuppressLint({ "NewApi", "SetJavaScriptEnabled", "InlinedApi" })
public class choiceActivity extends Activity {
	Dialog seriesDialog;
	Dialog appsDialog;
	Dialog aboutDialog;
	// Static, so the single ad created in onCreate is shared; onScore checks isLoaded before
	// showing it.
	public static InterstitialAd interstitialAd;
	
	// Set to true when onScore shows the interstitial; nothing in this file sets it back.
	public static Boolean adShown = false;
	// Shared with ipl2015Activity, which shows its teams button only while this equals
	// defaultSeries. It starts equal, so reaching that screen without a series click keeps the
	// button visible; the "ipl" set by onIpl hides it.
	public static String selectedSeries = "ipl8_2015_12208";
	public static String selectedSeriesName = "";
	public static String seriesCache = "";
	public static String defaultSeries  = "ipl8_2015_12208";
	private int menuAboutId = Menu.FIRST;
	private int menuFeedbackId = Menu.FIRST + 1;
	private int menuExtraId  = Menu.FIRST + 2;
	private int layoutModeA  = Activity.RESULT_FIRST_USER;
	private int layoutModeB  = Activity.RESULT_FIRST_USER + 1;
	char[]  schemeChars = new char[2];
	// Local version number. An update is flagged when the published code exceeds it, and the files
	// directory is cleared when the saved vCode is below it.
	int versionCode =  12;
	int counter = 0;
	Handler handler = new Handler();
	String requestUrl;
	String key;
	int lowerLimit = 345000;
	int upperLimit = 350000;
	InputStream inputStream = null;
	String content = "";
	FileInputStream fileStream = null;
	InputStreamReader streamReader = null;

	// Checks the published version code and notifies the user when a newer one exists
    private class LoadVersionTask extends AsyncTask<String, String, Boolean> {
            /**
             * Fetched once when the task is constructed; requestVersion later puts its text into
             * the request address.
             */
            Object versionKey = com.google.ads.b.a.a.r();
            Context appContext;
            public LoadVersionTask(Context c){
            	appContext = c;
            
            }
            @Override
            protected Boolean doInBackground(String... params) {
            	Boolean bUpdate = false;
            	// Runs on the worker thread, so the network fetch in requestVersion stays off the
            	// UI thread.
            	String raw =  requestVersion(versionKey);
            	try{
            		// A published "13" parses to 13, which is above 12, so an update is flagged.
            		// "12", or the "0" that requestVersion returns on failure, gives false.
            		// Non-numeric text throws NumberFormatException, which is logged and also
            		// yields false.
            		int latestVersionCode = Integer.parseInt(raw,10);
            		if((latestVersionCode > versionCode) && versionCode > 0)
            		{
            		
            			bUpdate = true;
            		}
            	}
            	catch(Exception ex)
            	{
            		Log.e("ERRD", ex.getMessage());
            	}
            	return bUpdate;
            }
            
            /**
             * Runs on the UI thread with doInBackground's result; only true posts a notification.
             */
            protected void onPostExecute(Boolean result) {
            	
            	try{
            	if(result)
            	{
            		NotificationManager notificationManager = 
            	              (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            		  // Tapping the notification opens this package's store page through the
            		  // market scheme.
            		  Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appContext.getPackageName()));
            		  PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);

            		  Notification notification  = new Notification.Builder(appContext)
            		        .setAutoCancel(true)
            		        .setWhen(System.currentTimeMillis())
            		        .setContentTitle("New Version Available")
            		        .setContentText("Click to upgrade the current version")
            		        .setSmallIcon(R.drawable.ic_launcher)
            		        .setContentIntent(pendingIntent)
            		        .build();
			    	    // The fixed id 0 means a newer post replaces an earlier one rather than
			    	    // stacking.
			    	    notificationManager.notify(0, notification);
            		
            	}
            	}
            	catch(Exception ex)
            	{
            		Log.e("ERREE", ex.getMessage());
            	}
            }
           
    }
	// The series codes set here and in onChamp differ from defaultSeries, so the next screen hides
	// its teams button.
	public void onIpl(View v)
	{
			selectedSeries = "ipl";
			Intent intent = new Intent().setClass(this, ipl2015Activity.class);
			startActivity(intent); 
	}
	public void onChamp(View v)
	{
		selectedSeries = "cmp";
		Intent intent = new Intent().setClass(this, ipl2015Activity.class);
		startActivity(intent); 
	}
	
	public void onSpnClick(View v)
	{
	
	}
	
	// Each clicked view must carry a tag, whose text becomes selectedSeries; a view without a tag
	// throws on toString. The dialog, if showing, is closed only after the next screen has been
	// started.
	private View.OnClickListener seriesClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			selectedSeries = v.getTag().toString();
			Intent intent = new Intent().setClass(choiceActivity.this, ipl2015Activity.class);
			startActivity(intent);
			if(seriesDialog != null)
			{
				if(seriesDialog.isShowing())
				{
					seriesDialog.dismiss();
				}
			}
		}
	};
	// Reports whether the connectivity service returns an active network entry.
	public static boolean isNetworkAvailable(final Context context) {
	
	    final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
	    return connectivityManager.getActiveNetworkInfo() != null;
	}
	
	
	// Builds the request address by replacing every occurrence of one returned string with the
	// key's text, then fetches it. The "0" default survives any exception, and doInBackground
	// reads it as no update.
	public String requestVersion(Object versionKey)
	{
		String strContent = "0";
		requestUrl = com.google.ads.b.a.a.u();
		requestUrl = requestUrl.replace(com.google.ads.b.a.a.k(), versionKey.toString());
		try {
			 strContent = HttpUtil.fetchLines(requestUrl);
		} catch (Exception e) {
			
		}
		return strContent;
	}
	
	// Shared by onScore and the ad's onAdClosed callback. A launch failure is logged under "score"
	// instead of crashing the activity.
	private void openScoreScreen()
	{
		try{
			
			Intent intent = new Intent(this, scoreActivityNew.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
			
			} 
			catch (Exception e)
			{
				Log.e("score", e.getMessage());
			}
	}
	/** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice);

		FontUtil.applyFont(this, this.findViewById(R.id.llMain), "Roboto-Medium.ttf", 16f);
		FontUtil.applyFont(this, this.findViewById(R.id.selSeries), "Roboto-Medium.ttf", 22f);
	
		findViewById(R.id.tvPrivayPolicy).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(choiceActivity.this,PrivacyPolicy.class);
				startActivity(intent);
			}
		});
		
		 schemeChars[0] = 115;
		try {
			// The version check runs on a background thread, and onCreate goes on without waiting
			// for it.
			new LoadVersionTask(this).execute("");
	
		} 
		 catch(Exception exc)
			{
				
			}
		
		schemeChars[1] = 114;

		 SharedPreferences prf = getSharedPreferences("ipl2013",Context.MODE_PRIVATE);
		 // A missing key reads as 0, so a first install also clears the directory once and then
		 // stores 12, which skips the block on later launches.
		 int vCode = prf.getInt("vCode",0); 
	     // Both schemeChars entries are set by this point, so key is built as a two-character
	     // string.
	     key =   new String(schemeChars);
	    // Clear cached files left by an older version
	    if(vCode < versionCode)
	    {
	    	 File  fDir = this.getFilesDir();
	    	 
	    	 if(  fDir.isDirectory()) {
				String[]  children = fDir.list();
				for( int i= 0; i < children.length; i++) {
					new File(fDir, children[i]).delete();
				}
	    	 }
	    	// The new versionCode is saved only after the deletion, so a launch interrupted before
	    	// this line repeats the cleanup next time.
	    	prf.edit().putInt("vCode", versionCode).commit();
	     
	    }
	   
	     // Loading starts here; onScore shows the ad only if loading has finished by the time the
	     // button is pressed.
	     interstitialAd = new InterstitialAd(this);
	     interstitialAd.setAdUnitId(getResources().getString(R.string.full_page_ad_unit_id));
	     // Create ad request.
	     AdRequest adRequest = new AdRequest.Builder().build();

	     // Begin loading your interstitial.
	     interstitialAd.loadAd(adRequest);
	     
	     interstitialAd.setAdListener(new AdListener() {
	    	    @Override
	     public void onAdFailedToLoad(int err)
	     {
	    	 
	    	 // A failed load leaves isLoaded false, so onScore opens the score screen directly.
	    	 super.onAdFailedToLoad(err);
	     }
	    	    		 // Opens the score screen from the ad callback
	    	    		 @Override
	    				public void onAdClosed()
	    	    		 {
					 openScoreScreen();
	    				}
	    	       	       	    
	});	
	     
	}
	
	public void onScore(View v)
	{
		 // When an ad is ready, the score screen is not opened here. The listener's onAdClosed
		 // callback opens it. Without a loaded ad the user goes straight to scores.
		 if(interstitialAd.isLoaded())
	     {
			  interstitialAd.show();
			 
			  
			  // Records the showing in the static flag; the score screen itself waits for
			  // onAdClosed.
			  adShown = true;
	     }
	     else {
	    	openScoreScreen();
	     
	     }
	}
	
	public void onTri(View v)
					{
							Intent intent = new Intent().setClass(choiceActivity.this,  SelectSeriesActivity.class );
							startActivity(intent); 
					}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 and 3 are the values onOptionsItemSelected switches on.
		menu.add(Menu.NONE, 2, Menu.NONE, "About");
		menu.add(Menu.NONE, 3, Menu.NONE, "Feedback");
		return super.onCreateOptionsMenu(menu);
	}
	// Opens market links from the apps page in the store
	private class MarketWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("market://")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                   
                }
                catch(Exception exc)
                {
                	
                }
                return true;
            
            }
            return false;
        }
        @Override
        public void onPageFinished(WebView view, String url) {
        
        }
    }
	public void onOurApps(View v)
	{
		// Measures the visible window frame so the dialog content can be sized to 99% of it. For
		// example, a 1080 by 1920 frame gives minimums of 1069 by 1900.
		Rect r = new Rect();
		Window w = this.getWindow();

		// to get the full frame in which our application will draw
		w.getDecorView().getWindowVisibleDisplayFrame(r);
		int width = r.width();
		int height = r.height();
	
		View appsView;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 appsView = inflater.inflate(R.layout.outapps_dialog, null);
		 appsView.setMinimumWidth((int) (width * 0.99f));
		 appsView.setMinimumHeight((int) (height * 0.99f));
		
		 appsDialog = new Dialog(this);
		 WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		    params.copyFrom(appsDialog.getWindow().getAttributes());
		    params.height = WindowManager.LayoutParams.MATCH_PARENT;
		    // Android accepts the no-title request only before setContentView, and the ourApps
		    // WebView can be found only after the content is set.
		    appsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    appsDialog.setContentView(appsView);
		 WebView appWeb = (WebView) appsDialog.findViewById(R.id.ourApps);
		 appWeb.getSettings().setJavaScriptEnabled(true);
		 appWeb.setBackgroundColor(Color.parseColor("#633920"));
		 
		 appWeb.setWebViewClient(new MarketWebViewClient());
		 appsDialog.show();
		 // Loads the bundled index.html from assets, and the JavaScript enabled above runs inside
		 // that page.
		 appWeb.loadUrl("file:///android_asset/" + "index.html");
		 Toast.makeText(this, "Click On Description to Install the application", Toast.LENGTH_LONG).show();
	}
	public void onFeedBack(View v)
	{
		   Intent intent = new Intent(Intent.ACTION_SENDTO);
		    intent.setType("text/plain");
		    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for App " + "Live Score Cricket 2015");
		    intent.putExtra(Intent.EXTRA_TEXT, "Body of email");
		    // setData clears any type set before it, so the mailto scheme alone decides which apps
		    // can take the intent.
		    intent.setData(Uri.parse("mailto:feedback@mail.example")); 
		    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    // Without an email app nothing can take the intent, and it is dropped.
		    try {
		    	startActivity(intent);
		    } catch (Exception ex) {
		    }
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    // About returns true. Feedback starts the mail intent and then breaks out of the switch to
	    // return false.
	    switch (item.getItemId()) {
	    case  2:
	    	   aboutDialog = new Dialog(choiceActivity.this);
		        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        aboutDialog.setContentView(R.layout.aboutus_dialog);
		        aboutDialog.show();
		        return true;
	    case  3:
	    	  Intent intent = new Intent(Intent.ACTION_SENDTO);
	 	    intent.setType("text/plain");
	 	    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for App " + "Live Score Cricket");
	 	    intent.putExtra(Intent.EXTRA_TEXT, "Body of email");
	 	    intent.setData(Uri.parse("mailto:feedback@mail.example")); 
	 	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 	    // Without an email app nothing can take the intent, and it is dropped.
	 	    try {
	 	    	startActivity(intent);
	 	    } catch (Exception ex) {
	 	    }
	    	break;
	    }
	    
	    return false;
	    
	}
	public void onRateUs(View v)
	{
		try
	     {
			
	    	 // Opens the store page for the fixed package name; any launch failure is ignored.
	    	 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.live.ipl2015"));
	    	 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			     startActivity(intent);
	     }
			catch(Exception ex)
			{}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		 // Handle the back button by closing the app
	        if(keyCode == KeyEvent.KEYCODE_BACK) {
	           // finish followed by killProcess ends the whole process, so static fields such as
	           // selectedSeries, adShown and interstitialAd start from their initial values on the
	           // next launch. Returning true keeps the default back handling from running.
	           finish();
	           try
	           {
	        	   android.os.Process.killProcess(android.os.Process.myPid());
	           }
	           catch(Exception exc)
	           {
	        	   
	        	}

	       return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
