package com.live.ipl2015;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class SessionTimer implements Runnable {
	int elapsedSeconds = 0;
	Context context;  //Context passed from the main activity
	SharedPreferences prefs;  //Shared prefs to store the counter
	SharedPreferences.Editor prefsEditor;	
	Dialog timeoutDialog;  //Dialog to be displayed to user on timeout of session
	Activity activity;  

	public void stop() {
		if (worker != null){
			worker.interrupt();	
		}
	}

	Thread worker;
	
	Boolean enabled; 

	public void start(Activity parent) {
		this.activity = parent;		
		// Only one worker runs. Calling start again only replaces the activity used for the
		// dialog.
		if (worker == null) {
			worker = new Thread(this);
			worker.start();
		}
	}
	
	public void setEnabled(Boolean enb){ enabled = enb; }
	
	public SessionTimer(){
	}

	public SessionTimer(Context ctx, SharedPreferences prf, SharedPreferences.Editor prfE, Dialog dlg){
		context = ctx; prefs = prf; prefsEditor = prfE; timeoutDialog = dlg;
	}

	// Counts the session seconds and shows the timeout dialog once the limit is reached
	public void run() {
		try {
			elapsedSeconds = prefs.getInt("time", 0);

			while (!Thread.interrupted()) {
				Thread.sleep(1000);

				// Saved before the increment, so the stored count lags by one second.
				prefsEditor.putInt("time", elapsedSeconds);
				prefsEditor.commit();

				System.out.println(elapsedSeconds++);

				if (elapsedSeconds == ipl2015Activity.remindDelay){
					prefsEditor.putInt("time", 0);
					prefsEditor.commit();

					// Interrupts this same thread. The loop ends at its next check.
					stop();

					Handler handler = new Handler( Looper.getMainLooper() );

					// The dialog must be shown on the main looper.
					handler.postDelayed( new Runnable() {
						public void run() {						
							if (!activity.isFinishing()) {					
								timeoutDialog.show();
							}
						}
					}, 0);
				}

			
			}

		} catch (InterruptedException e) {

		} finally {
			// Cleared so that start can launch a fresh worker.
			worker = null;
		}
	}
}
