/*
 * Lists a series' match schedule, filterable by team and by upcoming, past or all matches.
 * onCreate calls startLoading, whose thread runs prepareData. There, filterMatches calls
 * loadMatches, which reads the schedule text from the private file seriesKey+"_s" or the bundled
 * asset, fetching it through hasCachedData when that read is empty, and parses it once into
 * allMatches, teamNames and flagIds. uiHandler then attaches the list adapter and both spinners on
 * the main thread. Each spinner pick reruns filterMatches with the stored teamIndex or dateIndex
 * and points the adapter at the new filteredMatches.
 */
package com.live.ipl2015;

import android.app.ListActivity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import com.live.ipl2015.codec.HttpUtil;
import com.live.ipl2015.data.MatchInfo;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Schedule list for choiceActivity.selectedSeries, with a team spinner and a date spinner. The schedule
 * is parsed once into allMatches and filtered again on each selection.
 */
public class scheduleListActivity extends ListActivity implements Runnable {
	/**
	 * Replaced by a new list on every filterMatches call, so the adapter must be handed the new
	 * reference each time.
	 */
	List<MatchInfo> filteredMatches;
	ScheduleAdapter adapter;
	/**
	 * Filled by filterMatches. Index 0, 1 and 2 match the dateFilterMode values.
	 */
	String[] dateNames;
	public class TeamSelectListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			// Attaching the spinner reports position 0, which equals the initial teamIndex, so
			// that first callback does not refilter.
			if (teamIndex != pos) {
				filterMatches(teamNames.get(pos), dateIndex);
				teamIndex = pos;
				// The listener sets teamIndex before refreshing, so DateSelectListener later reads
				// the current team.
				adapter.items = filteredMatches;
				adapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	public class DateSelectListener implements AdapterView.OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> arg0, View arg1, int pos,
				long arg3) {
			try {
				// No equality check, so the initial selection callback refilters with the same
				// team and mode 0.
				filterMatches(teamNames.get(teamIndex), pos);
				dateIndex = pos;
				adapter.items = filteredMatches;
				adapter.notifyDataSetChanged();
			} catch (Exception ex) {
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	/**
	 * Parallel to teamNames. Entry 0, "All Teams", is 0, and getIdentifier also yields 0 for a
	 * team with no drawable of its name.
	 */
	int[] flagIds;
	int dateIndex;

	public class DateSpinnerAdapter extends ArrayAdapter<String> {
		public DateSpinnerAdapter(Context context, int resource, String[] items) {
			super(context, resource, items);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createView(position, convertView, parent);
		}

		/**
		 * Inflates a new view on every call, ignoring convertView, and loads the typeface from
		 * assets each time.
		 */
		public View createView(int position, View convertView, ViewGroup parent) {
			View item = getLayoutInflater().inflate(
					R.layout.datelist_spinner_layout, parent, false);
			TextView tvDateName = (TextView) item.findViewById(R.id.spDateName);
			tvDateName.setText(dateNames[position]);
			tvDateName.setTypeface(Typeface.createFromAsset(getAssets(),
					"Roboto-Medium.ttf"));
			return item;
		}
	}

	public class TeamSpinnerAdapter extends ArrayAdapter<String> {
		public TeamSpinnerAdapter(Context context, int resource, String[] items) {
			super(context, resource, items);
		}

		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			return createView(position, convertView, parent);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return createView(position, convertView, parent);
		}

		public View createView(int position, View convertView, ViewGroup parent) {
			View item = getLayoutInflater().inflate(
					R.layout.teamlist_spinner_layout, parent, false);
			TextView tvTeamName = (TextView) item.findViewById(R.id.spTeamName);
			tvTeamName.setText(teamNames.get(position));
			tvTeamName.setTypeface(Typeface.createFromAsset(getAssets(),
					"Roboto-Medium.ttf"));
			try {
				ImageView flagIcon = (ImageView) item
						.findViewById(R.id.spTeamIcon);
				// If the flag cannot be set, for example when flagIds is null, the row is shown
				// without an icon and an error is logged.
				flagIcon.setImageResource(flagIds[position]);
			} catch (Exception ex) {
				Log.e("ERR", "ERRRRRRRRRRRRRRRRRRRRRRRRRR");
			}
			return item;
		}
	}

	LayoutInflater inflater;
	LoadingDialog progressDialog;
	Date today;
	LinearLayout spinnerLayout;
	int teamIndex = 0;
	String seriesKey, allTeams = "All Teams";
	List<String> teamNames = new ArrayList<String>();

	final int cacheTimeout = 1000 * 60 * 5;
	final int refreshInterval = 1000 * 60 * 5;
	InputStream assetStream = null;
	FileInputStream cacheStream = null;
	InputStreamReader cacheReader = null;
	/**
	 * Set by readAsset when the asset is missing and the device is offline, or by run when
	 * prepareData throws. It is cleared once the toast is shown.
	 */
	Boolean networkError = false;
	int pendingCount = 0;
	List<MatchInfo> allMatches = new ArrayList<MatchInfo>();

	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				setListAdapter(adapter);

				Spinner teamSpinner = (Spinner) findViewById(R.id.spinner);
				teamSpinner.setAdapter(new TeamSpinnerAdapter(
						scheduleListActivity.this, R.layout.teamlist_spinner_layout,
						teamNames.toArray(new String[teamNames.size()])));
				teamSpinner.setOnItemSelectedListener(new TeamSelectListener());
				Spinner dateSpinner = (Spinner) findViewById(R.id.spnDate);
				dateSpinner.setAdapter(new DateSpinnerAdapter(
						scheduleListActivity.this, R.layout.datelist_spinner_layout,
						dateNames));
				dateSpinner.setOnItemSelectedListener(new DateSelectListener());

			} catch (Exception ex) {
			}
			try {
				// Closed here in every case, even if wiring the views failed.
				progressDialog.dismiss();
			} catch (Exception ex) {
			}
			if (networkError) {
				Toast.makeText(getApplicationContext(),
						"Network Connection Error", Toast.LENGTH_SHORT).show();
				networkError = false;
			}
		}
	};

	private String decrypt(byte[] codes) {
		String text;
		try {
			byte[] decrypted = com.google.ads.b.a.a.decrypt(codes);
			text = new String(decrypted);
		} catch (Exception e) {
			text = "";
		}
		return text;
	}

	/**
	 * Parses only while allMatches is empty, so later filter calls reuse the parsed list. Records
	 * are split on '#' and fields on '|', with the -1 limit keeping trailing empty fields. Field 0
	 * is skipped; fields 1 to 9 are title, id, team1, team2, venue, date, status, result and link.
	 * For example, a record "0|Final|7|T1||V|..." gets team2 "TBC".
	 */
	private void loadMatches() {
		if (allMatches.size() == 0) {
			String schedule = decrypt(readCache(seriesKey + "_s"));
			// For a series other than "ipl", hasCachedData downloads and saves the schedule, so
			// the second read can find it.
			if (schedule.equals("") && hasCachedData(seriesKey))
				schedule = decrypt(readCache(seriesKey + "_s"));
			String[] matches = schedule.split("#");
			MatchInfo info;
			for (int i = 0; i < matches.length; i++) {
				String[] matchRow = matches[i].split("\\|", -1);
				info = new MatchInfo();
				info.matchTitle = matchRow[1];
				info.matchId = matchRow[2];
				info.team1 = matchRow[3];
				info.team1 = info.team1.equals("") ? "TBC" : info.team1;
				info.team2 = matchRow[4];
				info.team2 = info.team2.equals("") ? "TBC" : info.team2;
				info.venue = matchRow[5];
				// Looks up a drawable named after the lower-cased team name, falling back to
				// noflags_ when none exists.
				int flagId1 = getResources().getIdentifier(
						info.team1.toLowerCase(), "drawable", getPackageName());
				int flagId2 = getResources().getIdentifier(
						info.team2.toLowerCase(), "drawable", getPackageName());
				flagId1 = flagId1 == 0 ? R.drawable.noflags_ : flagId1;
				flagId2 = flagId2 == 0 ? R.drawable.noflags_ : flagId2;
				try {
					// If the date fails to parse, matchDate stays null and the text fields stay
					// unset. Such a match appears only under "All Match".
					info.matchDate = new Date(matchRow[6]);
					SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
					info.dateText = sdf.format(info.matchDate);
					sdf.applyPattern("EEEE");
					info.dayName = sdf.format(info.matchDate);
					sdf.applyPattern("hh:mm a");
					info.timeText = sdf.format(info.matchDate);
				} catch (Exception ex) {

				}
				info.status = matchRow[7];
				info.result = matchRow[8];
				info.link = matchRow[9];
				info.team1Icon = flagId1;
				info.team2Icon = flagId2;
				// Collects each distinct team name once, in case-sensitive comparison.
				if (teamNames.indexOf(info.team1) == -1)
					teamNames.add(info.team1);
				if (teamNames.indexOf(info.team2) == -1)
					teamNames.add(info.team2);
				allMatches.add(info);
			}
			// Example: collected {T2, TBC, T1} sorts to [T1, T2, TBC], becomes [All Teams, T1, T2,
			// TBC] after the insert, then [All Teams, T1, T2].
			Collections.sort(teamNames);
			teamNames.add(0, allTeams);
			teamNames.remove("TBC");
			flagIds = new int[teamNames.size()];
			flagIds[0] = 0;
			for (int i = 1; i < teamNames.size(); i++) {
				flagIds[i] = getResources().getIdentifier(
						teamNames.get(i).toLowerCase(), "drawable",
						getPackageName());
			}
		}
	}

	/**
	 * Builds the URL from x() with each t() occurrence replaced by seriesKey. A body is accepted
	 * only if it contains "_success__", which is stripped before saving under seriesKey+"_s". It
	 * returns false on any failure.
	 */
	private boolean fetchSchedule(String seriesKey) {
		Boolean success = false;
		try {
			String response = HttpUtil
					.fetchLines(com.google.ads.b.a.a.x()
							.replace(
									com.google.ads.b.a.a.t(),
									seriesKey)
							+ "?" + System.currentTimeMillis());
			if (response.contains("_success__")) {
				saveToFile(seriesKey + "_s", response.replace("_success__", ""));
				success = true;
			}
		} catch (Exception ex) {
		}
		return success;
	}

	void startLoading() {
		progressDialog = LoadingDialog.show(this, "", null, true);

		// The thread runs run(), which parses and filters off the main thread.
		Thread scheduleLoadThread = new Thread(this);
		scheduleLoadThread.start();
	}

	/**
	 * dateFilterMode 0 keeps matches after now, 1 keeps matches before now, and 2 keeps all. A
	 * match dated exactly now, or with no date, is in neither 0 nor 1. The team "All Teams"
	 * matches every match.
	 */
	void filterMatches(String teamName, int dateFilterMode) {
		// Also calls loadMatches, so the first call parses the schedule, and it refills dateNames
		// on every call.
		filteredMatches = new ArrayList<MatchInfo>();
		loadMatches();
		dateNames = new String[3];
		dateNames[0] = "Upcoming";
		dateNames[1] = "Old Match";
		dateNames[2] = "All Match";

		filteredMatches.clear();
		Boolean teamOk, dateOk;
		MatchInfo match;
		Date now = new Date();
		for (int i = 0; i < allMatches.size(); i++) {
			match = allMatches.get(i);
			teamOk = false;
			dateOk = false;
			// "All Teams" or mode 2 preset the matching flag. Modes 0 and 1 then set dateOk by
			// comparing each match with the current time.
			if (dateFilterMode == 2 || teamName.equals(allTeams)) {
				if (dateFilterMode == 2)
					dateOk = true;
				if (teamName.equals(allTeams))
					teamOk = true;
			}
			if (dateFilterMode == 0)
				dateOk = match.matchDate != null && match.matchDate.compareTo(now) > 0;
			else if (dateFilterMode == 1) {
				dateOk = match.matchDate != null && match.matchDate.compareTo(now) < 0;
			}

			// A specific team is matched by exact, case-sensitive name on either side.
			if (match.team1.equals(teamName) || match.team2.equals(teamName)) {
				teamOk = true;
			}
			if (teamOk && dateOk)
				filteredMatches.add(match);
		}
	}

	/**
	 * Writes the content bytes, in the platform default charset, through encrypt into the private
	 * file fName, replacing it. Failures are swallowed.
	 */
	public void saveToFile(String fName, String content) {
		try {
			FileOutputStream cacheOutput = this.openFileOutput(fName, Context.MODE_PRIVATE);
			byte[] bytes = content.getBytes();
			byte[] data = com.google.ads.b.a.a.encrypt(bytes);
			FileUtil.writeBytes(data, cacheOutput);
			cacheOutput.close();
		} catch (Exception ex) {

		}
	}

	// only "ipl" may use local or bundled data; otherwise the schedule is downloaded
	public boolean hasCachedData(String seriesKey) {
		// For "ipl" it returns true when the private file or the asset exists, without any
		// download. Any other key, such as "t20", always goes to fetchSchedule, whose result is
		// returned.
		boolean cached = true;
		if(seriesKey.equals("ipl")){
		try {
			this.openFileInput(seriesKey+"_s").close();
		} catch (java.io.IOException e1) {
			// file not found
			try {
				getAssets().open("data/" + seriesKey+"_s").close();

			} catch (java.io.IOException e2) {
				cached = false;
			}
		} catch (Exception ex) {
			cached = false;
		}
		}else
			cached = false;
		if (!cached) {
			cached = fetchSchedule(seriesKey);
		}
		return cached;
	}

	/**
	 * Starts on "Upcoming" for all teams, and the adapter is created from that first result.
	 */
	void prepareData() {
		today = new Date();
		dateIndex = 0;
		filterMatches(allTeams, dateIndex);
		adapter = new ScheduleAdapter(this, filteredMatches);
	}

	/**
	 * On failure it dismisses the dialog and sets networkError only when no network is available.
	 * The null it returns becomes an empty string through decrypt.
	 */
	public byte[] readAsset(String seriesKey) {
		byte[] content = null;
		try {
			assetStream = getAssets().open("data/" + seriesKey);
			try {
				content = FileUtil.readBytes(assetStream);
			} finally {
				assetStream.close();
			}

		} catch (Exception ex) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}
			if (!choiceActivity.isNetworkAvailable(getApplicationContext()))
				networkError = true;
		}
		return content;
	}

	/**
	 * The private file wins. A missing or unreadable file falls back to the bundled asset.
	 */
	public byte[] readCache(String seriesKey) {
		byte[] content = null;
		try {
			cacheStream = this.openFileInput(seriesKey);
			content = FileUtil.readBytes(cacheStream);
			cacheStream.close();
		} catch (java.io.IOException e1) {
			content = readAsset(seriesKey);
		}

		return content;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature has to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.scheulelist);

		spinnerLayout = (LinearLayout) findViewById(R.id.llSpinner);
		// Static field set by choiceActivity before this screen opens.
		seriesKey = choiceActivity.selectedSeries;
		try {
			startLoading();
		} catch (Exception ex) {
		}
		try {
			Tracker mTracker = ((AnalyticsApplication) getApplication()).getTracker();
			mTracker.setScreenName("Series Schedule: " + choiceActivity.selectedSeriesName + " "
					+ seriesKey);
			mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		} catch (Exception et) {

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();
		try {
			GoogleAnalytics.getInstance(this).reportActivityStart(this);
		} catch (Exception e) {

		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			GoogleAnalytics.getInstance(this).reportActivityStop(this);
		} catch (Exception e) {

		}
	}

	/**
	 * The handler is signalled even when prepareData threw, so the dialog is still dismissed and
	 * the error toast shown.
	 */
	@Override
	public void run() {
		try {
			prepareData();
		} catch (Exception ex) {
			networkError = true;
		}
		try {
			uiHandler.sendEmptyMessage(0);
		} catch (Exception ex) {
		}

	}
}
