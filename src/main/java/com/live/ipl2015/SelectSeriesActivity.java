/*
 * Lists series in three tables (ongoing, upcoming, recent) and opens ipl2015Activity for the row
 * that is tapped. onCreate shows a LoadingDialog, clears the tables and starts a worker thread on
 * run(). That thread refreshes the private cache file from the network when it can, then parses
 * the cache, or the bundled asset of the same name, into the parallel arrays seriesIds,
 * seriesNames and seriesTypes. It then messages uiHandler, which builds the rows on the main
 * thread and dismisses the dialog. The cache holds a.a.encrypt output and is read back through
 * a.a.decrypt.
 */
package com.live.ipl2015;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.b.a;
import com.live.ipl2015.codec.HttpUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;

public class SelectSeriesActivity extends Activity implements Runnable {
	String[] tabNames = { "Ongoing", "Upcoming", "Recent" };
	TableLayout tableOngoing;
	String testMatchLabel;
	String worldCupLabel;
	String manOfMatchLabel;
	TableLayout tableUpcoming;
	String[] seriesIds;
	String[] seriesNames;
	String[] seriesTypes;
	String cacheFileName;
	Activity activity;
	TableLayout tableRecent;
	String remoteUrl;
	LoadingDialog progressDialog;

	int retryCount = 0;

	/**
	 * The row's first child is the label, and its tag holds the series id. The id, and the name
	 * found at that id's index in seriesIds, are stored in choiceActivity's static fields before
	 * ipl2015Activity starts. If an id appears twice, indexOf picks the first name.
	 */
	private View.OnClickListener rowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {

			TableRow tableRow = (TableRow) view;
			TextView labelView = (TextView) tableRow.getChildAt(0);
			String name = labelView.getText().toString();
			choiceActivity.selectedSeries = labelView.getTag().toString();
			choiceActivity.selectedSeriesName = seriesNames[Arrays.asList(seriesIds).indexOf(choiceActivity.selectedSeries)];
			Intent intent = new Intent(getApplicationContext(), ipl2015Activity.class);
			intent.putExtra("name", name);
			startActivity(intent);
		}
	};

	int pendingCount = 0;

	/**
	 * Runs on the worker thread. With no network, or with a response that lacks the marker, the
	 * existing cache or asset is parsed unchanged.
	 */
	private void refreshSeries() {
		String content = "";
		if (choiceActivity.isNetworkAvailable(activity.getApplicationContext())) {
			content = fetchSeriesData();
			// only a response carrying the success marker replaces the cache
			if (content.contains("_success__")) {
				writeCache(cacheFileName, content);
			}

		}
		parseSeries();
	}

	/**
	 * Any exception from a.a.decrypt yields an empty string. That string splits into one token,
	 * which sends parseSeries down its retry path.
	 */
	private String decodeToString(byte[] data) {
		try {
			data = a.a.decrypt(data);
			return new String(data);
		} catch (Exception e) {
			return "";
		}
	}

	private void parseSeries() {
		byte[] series = readFileOrAsset(cacheFileName);
		String content = decodeToString(series);
		String[] tokens = content.split("\\|");
		int length = tokens.length;
		// The three arrays share the token count as their length. For example, "1;A;1|2;B" gives
		// ids [1, 2], names [A, B] and types [1, null].
		seriesIds = new String[length];
		seriesNames = new String[length];
		this.seriesTypes = new String[length];

			// entries are "id;name[;type]", parsing stops at the first malformed one
			for (int i = 0; i < length; i++) {
				String token = tokens[i];
				try {
					String[] detail = token.split(";");
					seriesIds[i] = detail[0];
					seriesNames[i] = detail[1];
					if(detail.length>=3){
						seriesTypes[i]=detail[2];
					}
				} catch (Exception e) {
					break;
				}
			}

		// a single entry means the cache is unusable: drop it and retry a few times
		if (length == 1) {
			// pendingCount counts consecutive single-token results, and refreshSeries recurses on
			// this same thread. Counts 1 and 2 retry and count 3 stops, so at most two retries
			// happen. After the delete, a retry with no fresh response falls back to the asset.
			pendingCount++;
			if (pendingCount < 3) {
				try {
					activity.deleteFile(cacheFileName);
					refreshSeries();
				} catch (Exception e) {
				}
			}
		} else {
			// A usable result resets the counter, so later failures get their retries again.
			pendingCount = 0;
		}

	}

	/**
	 * The URL comes from a.a.w(). Any fetch failure returns "0", which lacks the success marker
	 * and so never overwrites the cache.
	 */
	public String fetchSeriesData() {
		String result = "0";
		remoteUrl = a.a.w();
		try {
			result = HttpUtil.fetchLines(remoteUrl);
		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * The marker is stripped before the content passes through a.a.encrypt. MODE_PRIVATE replaces
	 * any existing file, and every exception is swallowed, so the caller cannot tell whether the
	 * write happened.
	 */
	public void writeCache(String cacheFileName, String content) {
		try {
			fileOutput = activity.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
			content = content.replace("_success__", "");
			byte[] bytes = content.getBytes();
			bytes = a.a.encrypt(bytes);
			FileUtil.writeBytes(bytes, fileOutput);
			fileOutput.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Must run on the main thread, since it creates views; uiHandler calls it after the worker has
	 * filled the arrays. seriesIds and seriesTypes are read at the same index as seriesNames,
	 * which relies on parseSeries giving all three the same length.
	 */
	@SuppressLint("NewApi")
	public void populateTables(String[] seriesNames) {
		int matchLength = seriesNames.length;
		for (int i = 0; i < matchLength; i++) {
			TableRow dynamicTableRow = new TableRow(this);
			int deviceWidth = (int) getResources().getDimension(R.dimen.select_series_dialogue_width);
			TableRow.LayoutParams rowLayoutParams = new TableRow.LayoutParams(deviceWidth, TableRow.LayoutParams.WRAP_CONTENT);
			dynamicTableRow.setLayoutParams(rowLayoutParams);
			for (int j = 0; j < 1; j++) {
				TextView labelTextView = new TextView(this);
				TableRow.LayoutParams labelParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				labelTextView.setLayoutParams(labelParams);
				labelTextView.setPadding(
						(int) getResources().getDimension(R.dimen.select_series_dialogue_dynamic_textview_pedding_left),
						(int) getResources().getDimension(R.dimen.select_series_dialogue_dynamic_textview_pedding_top),
						(int) getResources().getDimension(R.dimen.select_series_dialogue_dynamic_textview_pedding_right),
						(int) getResources().getDimension(R.dimen.select_series_dialogue_dynamic_textview_pedding_bottom)

				);
				labelTextView.setTextColor(getResources().getColor(R.color.select_series_dialogue_text_color));
				labelTextView.setText(seriesNames[i]);
				// The tag carries the id that rowClickListener reads back.
				labelTextView.setTag(seriesIds[i]);
				
				ImageView imageView = new ImageView(this);
				TableRow.LayoutParams imageParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
				imageView.setLayoutParams(imageParams);
				imageView.setPadding(
						(int) getResources().getDimension(R.dimen.select_series_dialogue_dynamic_imageview__pedding_left),
						(int) getResources().getDimension(R.dimen.select_series_dialogue_dynamic_imageview_pedding_top),
						(int) getResources().getDimension(R.dimen.select_series_dialogue_dynamic_imageview__pedding_right),
						(int) getResources().getDimension(R.dimen.select_series_dialogue_dynamic_imageview__pedding_bottom)

				);
				imageView.setImageResource(R.drawable.arrow_left);

				dynamicTableRow.addView(labelTextView);
				dynamicTableRow.addView(imageView);

				// The listener sits on the whole row, which matches the TableRow cast in
				// rowClickListener.
				dynamicTableRow.setOnClickListener(rowClickListener);
			}
			View lineView = new View(this);
			// A 1-pixel-high divider is added above each row in the same table.
			TableRow.LayoutParams lineViewParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
			lineView.setLayoutParams(lineViewParams);
			lineView.setBackgroundColor(getResources().getColor(R.color.select_series_dialogue_line_color));
			// series type 1 = ongoing, 2 = upcoming, 3 = recent
			// An entry without a type, or a slot after a malformed entry, has no type and lands in
			// no table.
			if("1".equals(seriesTypes[i])) {
				tableOngoing.addView(lineView);
				tableOngoing.addView(dynamicTableRow);
			} else if("2".equals(seriesTypes[i])) {
				tableUpcoming.addView(lineView);
				tableUpcoming.addView(dynamicTableRow);
			} else if("3".equals(seriesTypes[i])) {
				tableRecent.addView(lineView);
				tableRecent.addView(dynamicTableRow);
			}

		}
	}

	int refreshInterval = 345000;
	int cacheExpiry = 350000;
	InputStream assetStream = null;
	String pendingData = "";
	FileInputStream fileInput = null;
	InputStreamReader reader = null;
	FileOutputStream fileOutput = null;

	/**
	 * Reads from data/ inside the app's assets. Returns null if the asset is missing or
	 * unreadable.
	 */
	public byte[] readAsset(String fileName) {
		byte[] bytes = null;
		try {
			assetStream = activity.getAssets().open("data/" + fileName);
			try {
				bytes = FileUtil.readBytes(assetStream);
			} finally {
				assetStream.close();
			}
		} catch (Exception e) {
		}
		return bytes;
	}

	/**
	 * Prefers the private cache file. It falls back to the asset only on IOException, which
	 * includes the FileNotFoundException raised before any cache has been written.
	 */
	public byte[] readFileOrAsset(String fileName) {
		byte[] result = null;
		try {
			fileInput = activity.openFileInput(fileName);
			result = FileUtil.readBytes(fileInput);
			fileInput.close();
		} catch (IOException e) {
			result = readAsset(fileName);
		}
		return result;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select__series);
		tableOngoing = (TableLayout) findViewById(R.id.tblonging);
		tableUpcoming = (TableLayout) findViewById(R.id.tblupcoming);
		tableRecent = (TableLayout) findViewById(R.id.tblrecent);

		testMatchLabel = "TEST MATCH";
		worldCupLabel = "World CuP";
		manOfMatchLabel = "Man of the match";
		activity = this;
		// This one name is used for the private cache, the asset under data/, and the file deleted
		// on retry.
		cacheFileName = "sr";
		// The dialog is shown before the worker starts, and uiHandler dismisses it once it has
		// filled the tables, or failed to.
		this.progressDialog = LoadingDialog.show(activity, "", null, true);
		tableOngoing.removeAllViews();
		tableUpcoming.removeAllViews();
		tableRecent.removeAllViews();
		new Thread(this).start();

	}

	/**
	 * Built in a field initializer on the main thread, so handleMessage runs there. An exception
	 * while building rows is swallowed, and the dialog is still dismissed in finally.
	 */
	@SuppressLint("HandlerLeak")
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				populateTables(seriesNames);
			} catch (Exception e) {
			} finally {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		}
	};

	/**
	 * If refreshSeries throws, no message is sent and the loading dialog stays on screen.
	 */
	@Override
	public void run() {
		try {
			refreshSeries();
			uiHandler.sendEmptyMessage(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
