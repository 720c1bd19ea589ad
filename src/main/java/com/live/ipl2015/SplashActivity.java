/*
 * Splash screen that waits splashDelayMs (1500 ms) on a Timer, then finishes and starts
 * choiceActivity. onStart and onStop report the activity to Google Analytics, and onStart also
 * calls a() and c() on com.google.ads.b.a.a. A fetch path is also kept here. uiHandler starts a
 * FetchTask when status is "cmp". fetchData downloads JSON and buildHtmlTable turns it into HTML
 * table rows. onPostExecute loads that HTML into the WebView and hides loadingLayout.
 */
package com.live.ipl2015;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.live.ipl2015.codec.HttpUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
	
	
private AdView adView;
  private long splashDelayMs = 1500; 
  String htmlHeader="";
  String htmlContent="";
  String trackingId=com.google.ads.b.a.a.s();
  Boolean fetchSucceeded;

@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.splash);
    	
      // Runs on the Timer's background thread, from which it finishes this activity and starts the
      // next one.
      TimerTask task = new TimerTask() {
        @Override
        public void run() {
                finish();
                Intent mainIntent = new Intent().setClass(
                        SplashActivity.this, choiceActivity.class);
                startActivity(mainIntent);
        }
    };
    timer = new Timer();
    timer.schedule(task, splashDelayMs);
   }

  // Leaving the splash before the delay, with back, cancels the start of the main screen.
  Timer timer;

  @Override
  public void onDestroy() {
    timer.cancel();
    super.onDestroy();
  }

   
  @Override
  public void onStart() {
    super.onStart();
    // Analytics failures are swallowed so that the splash still goes ahead.
    try{
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }catch(Exception e){}
    
    com.google.ads.b.a.a.a();
	com.google.ads.b.a.a.c();
  }
  	
  @Override
  public void onStop() {
    super.onStop();
    try{
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }catch(Exception e){}
  
  }
  
  LoadingDialog progressDialog; 
  WebView webView; 
  
  Boolean hasSuccess=false;
  AdRequest adRequest;
  LinearLayout loadingLayout;
  String status="";
  /**
   * fetchSucceeded only records whether an exception escaped here. A response without the marker
   * still leaves it true and is returned as raw text.
   */
  public String fetchData() {
		fetchSucceeded = false;
		String content = "";

			try {
				// Appending the current time in milliseconds makes each request URL unique.
				content = HttpUtil.fetchLines(remoteUrl+"?"+System.currentTimeMillis());
				// a successful response is cached and turned into table rows
				if (content.contains("_success__")) {
					String json = content;
					content = buildHtmlTable(json);
					// The cache file name is status followed by "j6". Only data whose first
					// element reports success replaces it.
					if (hasSuccess)
						writeToFile(status+"j6", json);
				}

				fetchSucceeded = true;
			} catch (Exception e) {
				fetchSucceeded = false;
			}

		return content;
	}
  
  JSONArray seriesArray;
  /**
   * Each JSON object becomes one row holding a 1-based index, then p, rs, bf, f, s and sr, each
   * HTML-escaped. Index 0 gets class even and the first cell 1, index 1 gets odd and 2, and so on.
   * Only the first element's _success__ flag can set hasSuccess.
   */
  String buildHtmlTable(String content) {
		hasSuccess = false;
		StringBuilder builder = new StringBuilder("");
		try {
			seriesArray= new JSONArray(content);
			for(int i=0;i<seriesArray.length();i++){
				String rowStyle = "odd";
					if (i % 2 == 0) {
						rowStyle = "even";
					}
					JSONObject row=seriesArray.getJSONObject(i);
					int rowStart = builder.length();
					try{
						if(i==0 && row.has("_success__")){
							hasSuccess = row.getBoolean("_success__");
						}
						builder.append("<tr class='" + rowStyle + "'>");
						builder.append("<td>" + (i + 1) + "</td>");
						builder.append("<td style='text-align: left;padding-left: 2px;'>" +TextUtils.htmlEncode(row.getString("p")) + "</td>");
						builder.append("<td class='highColumn'>" + TextUtils.htmlEncode(row.getString("rs")) + "</td>");
						builder.append("<td>" + TextUtils.htmlEncode(row.getString("bf")) + "</td>");
						builder.append("<td>" + TextUtils.htmlEncode(row.getString("f")) + "</td>");
						builder.append("<td>" +TextUtils.htmlEncode(row.getString("s")) + "</td>");
						builder.append("<td>" +TextUtils.htmlEncode(row.getString("sr")) + "</td>");
						builder.append("</tr>");
					} catch(Exception e){
						// A row missing a field is dropped whole, so the table stays well formed.
						builder.setLength(rowStart);
						Log.e("Ex", e.getMessage());
					}
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without a success flag, a No Data row is appended instead of the closing tags. A
		// JSONException on the outer parse keeps any rows built so far.
		builder.append((hasSuccess==false)?"<tr><td colspan='7' style='text-align:center;'>No Data</td></tr>":"</tbody></table></div></body></html>");
		return htmlHeader + builder.toString();
	}
  
  /**
   * OutputStreamWriter uses the platform default charset, and MODE_PRIVATE replaces any existing
   * file. Errors are logged, not thrown.
   */
  public void writeToFile(String filename, String data) {
		try {
			fileOutput = openFileOutput(filename, Context.MODE_PRIVATE);
			writer = new OutputStreamWriter(fileOutput);
			writer.write(data);
			writer.close();
			fileOutput.close();
		} catch (Exception e) {
			Log.e("WriteToLocalERR", e.getMessage());
			e.printStackTrace(System.err);
		}
	}
  
  int refreshInterval = 300000;
  int requestTimeout = 300000;
  InputStream assetStream= null;
  FileInputStream fileInput=null;
  InputStreamReader reader = null;
	String remoteUrl="";
	FileOutputStream fileOutput=null;
	OutputStreamWriter writer=null;
	  @Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	 }
  /**
   * progressDialog is dismissed only once htmlHeader is non-empty, and only the "cmp" status shows
   * loadingLayout and starts a FetchTask. An exception in that block hides loadingLayout. An ad
   * load is tried on every message, and its failures are ignored.
   */
  private Handler uiHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	        
	    	try{
				if(!htmlHeader.equals("")){
					progressDialog.dismiss();
				}
				if(status.equals("cmp")){
				loadingLayout.setVisibility(View.VISIBLE);
	            new FetchTask().execute();
				}
			}catch(Exception e){loadingLayout.setVisibility(View.GONE);}
			
			try{
				adView.loadAd(adRequest);
	        	}catch(Exception e){
	        		
	        	}
		}
	};
   
	/**
	 * doInBackground runs on a worker thread and writes htmlContent; onPostExecute then runs on
	 * the main thread with that same result.
	 */
	private class FetchTask extends AsyncTask<String, String, String> {
	    @Override
	    protected String doInBackground(String... param) {
	        try {
	            htmlContent = fetchData();
	        } catch (Exception e) {
	        	fetchSucceeded=false;
	        }
	        
	        return htmlContent;
	    }

	    @Override
	    protected void onPostExecute(String result) {
	    		htmlContent = result;  
	    		// The WebView is loaded only when no exception escaped and the first JSON element
	    		// reported success; otherwise the page already shown stays.
	    		if(!fetchSucceeded || !hasSuccess){}else{
	    		webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
	    		}
	    		
	    		try{
	                    if (progressDialog != null && progressDialog.isShowing()) {
	                            progressDialog.dismiss();
	                    }
	            }catch(Exception e){}
	        // The toast covers only failures that threw. A response with no data shows no message.
	        if(!fetchSucceeded){
	        	Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_SHORT).show();
	        }
	        loadingLayout.setVisibility(View.GONE);
	    }
			}
	  

}
