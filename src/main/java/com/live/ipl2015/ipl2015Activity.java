/*
 * Home screen for the selected series: each button handler opens one statistics or schedule screen
 * in a new task and catches launch failures. onCreate applies fonts and shows the teams button
 * only for the default series set in choiceActivity. It then starts the iplwc service, sends an
 * analytics screen view and sets up a rate-this-app reminder. The reminder keeps its state in
 * static fields and the "rate_us" preferences. A stored "rate" of true skips creating the
 * SessionTimer, and the dialog's buttons write that flag and stop or restart the timer.
 */
package com.live.ipl2015;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.live.ipl2015.font.util.FontUtil;

import team.State_Listview_activity;

@SuppressWarnings("deprecation")
public class ipl2015Activity extends Activity {
	Dialog aboutDialog;
	private int menuAboutId = Menu.FIRST;
	private int menuFeedbackId = Menu.FIRST + 1;
	private int menuExtraId  = Menu.FIRST + 2;
	private int layoutModeA  = Activity.RESULT_FIRST_USER;
	private int layoutModeB  = Activity.RESULT_FIRST_USER + 1;
	
	/**
	 * Builds the three-button rating alert into the static rateDialog but does not show it. The
	 * handlers write "rate" through prefEditor and drive the static rateController, and they skip
	 * both when prefEditor is null.
	 */
	public void buildRateDialog(final Context context, final SharedPreferences.Editor prefEditor)
	{
         // 1. Instantiate an AlertDialog.Builder with its constructor
             
                  // 2. Chain together various setter methods to set the dialog characteristics
             AlertDialog.Builder builder = new AlertDialog.Builder(context);
             // Not cancelable, so back and outside taps leave it open; only one of the three
             // buttons closes it.
             builder.setMessage("You really seem to like this app, It would be great if you took a moment to rate it.")
                    .setTitle("Rate this app")
                    .setCancelable(false)
                    .setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {
             
             public void onClick(DialogInterface dialog, int id) {
            	 // Rate Now saves true and stops the timer before trying the store, so the
            	 // reminder stays off even if the store launch fails. rateController is assigned
            	 // only in onCreate, and only when the stored flag was false.
            	 if(prefEditor != null)
   			  {
            		  prefEditor.putBoolean("rate", true);
				      prefEditor.commit();
				      rateController.setEnabled(false);
				      rateController.stop();
				
   			  }
   			 try
                {
   				
   				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.live.ipl2015"));
        	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
   					// context is the activity passed in onCreate. A failure to open the store is
   					// ignored, and the dialog still closes.
   					context.startActivity(intent);
                }
   				catch(Exception ex)
   				{}
                   dialog.dismiss();
                }
             })
             .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                	 if(prefEditor != null)
         			  {
                		  // Later keeps the flag false and raises remindDelay from its initial 60
                		  // to laterDelay, 5*60 = 300, before restarting the timer.
                		  prefEditor.putBoolean("rate", false);
        				  prefEditor.commit();
        				
        				remindDelay = laterDelay;
        				rateController.setEnabled(true);
        				rateController.start(ipl2015Activity.this);
         			  }
                	 dialog.dismiss();
                 }
             })
             .setNegativeButton("Never", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface dialog, int id) {
                	 if(prefEditor != null)
      			  {
                 	    // Never stores the same true flag as Rate Now, so onCreate creates no
                 	    // timer on later launches.
                 	    prefEditor.putBoolean("rate", true);
      					prefEditor.commit();
      					
      					rateController.setEnabled(false);
      					rateController.stop();
      			  }
                	 dialog.dismiss();
                 }
             });
             
             // 3. Get the AlertDialog from create()
             rateDialog = builder.create();
	}
	/**
	 * Static, so these outlive any one instance of this activity and are overwritten each time
	 * onCreate runs.
	 */
	static  Context appContext;
	static SharedPreferences.Editor rateEditor;
	public static SessionTimer rateController;
 	static SharedPreferences ratePrefs;
	static Dialog rateDialog;
	/**
	 * Shared static delays: remindDelay starts at 60 and is replaced by laterDelay when Later is
	 * pressed.
	 */
	public static int remindDelay = 60;
	public static int laterDelay = 5*60;
	/**
	 * Every navigation handler below follows the same pattern: a fresh intent with
	 * FLAG_ACTIVITY_NEW_TASK, and any launch exception logged under its own tag rather than
	 * thrown.
	 */
	public void onBestWicket(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, bestWicketActivity.class);
			
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("bestwicket", e.getMessage());
			}
	}
	
	public void onPurpleCap(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, purpleCapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("purplecap", e.getMessage());
			}
	}
	/**
	 * Unlike the other handlers, this one swallows a failure without logging it.
	 */
	public void onScore(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, scoreActivityInd.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				
			}
		
	}
	
	public void onPastMatch(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, pastMatchActivity.class);
			// setFlags replaces all flags instead of adding to them, which on this fresh intent
			// has the same effect as addFlags.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("Past", e.getMessage());
			}
		
	}
	
	
	
	public void onMostMoMs(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, mostMoMsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("MostMoms", e.getMessage());
			}
	}
	public void onOrangeCap(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, orangeCapActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("orangecap", e.getMessage());
			}
	}
	public void onFullSchedule(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, scheduleListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("fullschedule", e.getMessage());
			}
	}
	public void onSuperSixes(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, superSixesActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("supersix", e.getMessage());
			}
	}
	
	public void onHighestRun(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, bestScoreActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			  
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("Highest run", e.getMessage());
			}
	}
	public void onPointTable(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, pointTableActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("pointtable", e.getMessage());
			}
	}
	public void onMost100(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, most100Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("Most100", e.getMessage());
			}
	}
	
	public void onTeams(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, State_Listview_activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("Team List", e.getMessage());
			}
	}
	public void onMost50(View v)
	{
		try
         {
			
			Intent intent = new Intent(this, most50Activity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent); 
         }
			catch (Exception e)
			{
				Log.e("most50", e.getMessage());
			}
	}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Setting Custom font for player
		FontUtil.applyFont(this, this.findViewById(R.id.llMain), "Roboto-Medium.ttf", 16f);
		
		FontUtil.applyFont(this, this.findViewById(R.id.vScore), "Roboto-Medium.ttf", 22f);
		
		((Button)(this.findViewById(R.id.vScore))).setTextSize(25);
		// The teams list is only offered for the default series
		Button btnTeam = (Button)this.findViewById(R.id.btnTeams);
		// With the starting selectedSeries, "ipl8_2015_12208", the button shows. After
		// choiceActivity's onIpl sets "ipl", it is hidden.
		btnTeam.setVisibility((choiceActivity.selectedSeries.equals(choiceActivity.defaultSeries))?View.VISIBLE:View.GONE);
		try
		{
		   // A failure to start the iplwc service is logged and does not stop the screen from
		   // loading.
		   startService(new Intent (this, iplwc.class));
		}
		catch(Exception exc)
		{
			 Log.d("Error", exc.getMessage());
		}
		try {
				// The cast needs the running Application to be an AnalyticsApplication. Otherwise
				// the exception is printed and no screen view is sent.
				AnalyticsApplication application = (AnalyticsApplication) getApplication();
			    Tracker t = application.getTracker();
			    t.setScreenName("IPL-Home");
	
				// Send a screen view.
			    t.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		  appContext = this;
		  // The order matters. buildRateDialog replaces this plain Dialog with the built alert
		  // before SessionTimer receives rateDialog. Calling it later would hand the timer the
		  // empty dialog.
		  rateDialog = new Dialog(appContext);
		  // Instantiate a timer object that will
		  // pop-up the reminder
		  ratePrefs = appContext.getSharedPreferences("rate_us", Context.MODE_PRIVATE);
		  rateEditor = ratePrefs.edit();
		  buildRateDialog(appContext, rateEditor);
		  // A missing "rate" key reads as false, so the timer is created on first launch. Once
		  // Rate Now or Never has stored true, none is created, and rateController keeps whatever
		  // static value it already had.
		  if(!ratePrefs.getBoolean("rate", false))
		  {
			
			  rateController = new SessionTimer(appContext, ratePrefs, rateEditor,rateDialog);
			  rateController.setEnabled(true);
			  rateController.start(this);
		  }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Ids 2 and 3 are the values onOptionsItemSelected switches on.
		menu.add(Menu.NONE, 2, Menu.NONE, "About");
		menu.add(Menu.NONE, 3, Menu.NONE, "Feedback");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
	    // About returns true. Feedback starts the mail intent and then breaks out of the switch to
	    // return false.
	    switch (item.getItemId()) {
	    case  2:
	    	   aboutDialog = new Dialog(ipl2015Activity.this);
		        aboutDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        aboutDialog.setContentView(R.layout.aboutus_dialog);
		        aboutDialog.show();
		        return true;
	    case  3:
	    	  Intent intent = new Intent(Intent.ACTION_SENDTO);
	 	    intent.setType("text/plain");
	 	    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback for App " + "Live Score Cricket 2015");
	 	    intent.putExtra(Intent.EXTRA_TEXT, "Body of email");
	 	    // setData clears the type set above, so matching rests on the mailto scheme alone.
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
	
	@Override
    public void onStart() {
        // Paired with reportActivityStop in onStop, so each visible period of this activity is
        // reported as a start and a stop.
        super.onStart();
        // Start analytics reporting for this activity
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }
    
    @Override
    public void onStop() {
        super.onStop();
        // Stop analytics reporting for this activity
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
