/*
 * Merges a downloaded update into the cached schedule of the selected series, then stops itself.
 * onCreate fixes the series key and the update URL. onStart runs an UpdateTask, which downloads
 * the update text on a background thread and merges it on the UI thread into the schedule stored
 * in the private file named by the key plus "_s". That schedule is read from the private file
 * first, then from a bundled asset, and last of all fetched whole and cached before being read.
 * Both texts use "#" between records and "|" between fields.
 */
package com.live.ipl2015;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.live.ipl2015.codec.HttpUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class iplwc extends Service {
	UpdateTask task;
	String url;
	String key = "";
	int connectTimeout = 300000;
	int readTimeout = 300000;
	InputStream assetStream = null;
	FileInputStream fileInput = null;
	InputStreamReader reader = null;
	FileOutputStream fileOutput = null;
	OutputStreamWriter writer = null;

	Boolean success;

	Boolean loading;

	/**
	 * fetchData runs off the UI thread and mergeResults runs on it; the service stops itself once
	 * the merge has run.
	 */
	private class UpdateTask extends AsyncTask {

		protected String fetch(String... urls) {
			return fetchData();
		}

		protected void mergeResults(String result) {

			try {
				loading = false;

			} catch (Exception e) {
				
				Log.e("E2", e.getMessage());
				Log.e("SERVERIC","FINDISH");
				stopSelf();
				return;
			}

			
			try {

				// decode turns any failure into "", so a schedule that cannot be loaded or decoded
				// leaves the cached file untouched.
				String schedule = decode(loadFile(key + "_s"));
				if (!schedule.equals("")) {

					String[] records = schedule.split("#");
					String[] updates = result.split("#");

					// Each update reads "index|col;value|col;value". For example "3|2;Won|5;120"
					// applied to record 3 "a|b|c|d|e|f" replaces fields 2 and 5, giving
					// "a|b|Won|d|e|120".
					for (int i = 0; i < updates.length; i++) {
						String[] updateFields = updates[i].split("\\|");
						// A malformed update, such as a non-numeric index, an index past the last
						// record or a field without ";", throws and is skipped alone while the
						// others still apply. The "" returned by a failed download becomes one
						// empty update that fails here, so the records are written back unchanged.
						try {
							int index = Integer.valueOf(updateFields[0]); 
						// The -1 limit keeps trailing empty fields, so the record keeps its column
						// count when rejoined and column numbers stay stable.
						String[] recordFields = records[index].split("\\|", -1);
						for (int j = 1; j < updateFields.length; j++) {

							String[] fieldUpdate = updateFields[j].split(";");
							recordFields[Integer.valueOf(fieldUpdate[0])] = fieldUpdate[1];

						}
						records[index] = TextUtils.join("|", recordFields);
					} catch (Exception e) {

					}
					}
					
					
					// Written back under the name it was read from, and only after every update
					// has been tried.
					saveFile(key + "_s", TextUtils.join("#", records));
				}

			} catch (Exception e) {

				// we have some error, exit
			}
			
			// Reached whether or not the merge succeeded, so the service ends after this task.
			Log.e("SERVERIC","FINDISH");
			stopSelf();
		}

		protected Object doInBackground(Object... urls) {
			return fetch((String[]) urls);
		}

		protected void onPostExecute(Object result) {
			mergeResults((String) result);
		}

	}

	private String decode(byte[] s) {
		try {
			return new String(com.google.ads.b.a.a.decrypt(s));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The URL is x() with each occurrence of t()'s string replaced by the key. Only a reply
	 * holding the "_success__" marker is cached, with the marker removed; any other reply is
	 * returned as it is. loadAsset ignores the return value and relies only on the cached file.
	 */
	private String fetchAndCache(String key) {
		String url = "";
		String result = "";
		try {

			
			url = com.google.ads.b.a.a.x().replace(
					com.google.ads.b.a.a.t(),
					key);

			result = HttpUtil.fetchLines(url);

			if (!result.contains("_success__")) {
				return result;
			} else {

				result = result.replace("_success__", "");
			}

			try {
				saveFile(key + "_s", result);
			} catch (Exception e) {
			}

		} catch (Exception e) {
			// we have some error, exit
		}

		return result;
	}

	/**
	 * Runs on the background thread. When the download throws, it returns "" and sets success to
	 * false.
	 */
	public String fetchData() {
		String result = "";

		try {

			loading = true;
			result = HttpUtil.fetchText(url);
			success = true;
		} catch (Exception e) {
			success = false;
		}

		return result;
	}

	@Override
	public IBinder onBind(Intent arg0) {

		// With a null binder, clients cannot bind; the service runs only through start requests.
		return null;
	}

	/**
	 * Replaces the private file fn with the bytes from encrypt, so readers must pass them through
	 * decode. Write errors are ignored, so callers cannot tell whether the cache changed.
	 */
	public void saveFile(String fn, String result) {
		try {
			fileOutput = openFileOutput(fn, Context.MODE_PRIVATE);
			FileUtil.writeBytes(
					com.google.ads.b.a.a.encrypt(result.getBytes()),
					fileOutput);
			fileOutput.close();

		} catch (Exception e) {
		}

	}

	public byte[] loadAsset(String key) {

		byte[] data = null;

		try {

			assetStream = getAssets().open("data/" + key);

			try {
				data = FileUtil.readBytes(assetStream);
			} finally {
				assetStream.close();
			}

		} catch (Exception e) {

			// The series' own schedule, fetched by the service's key and cached under key + "_s",
			// is read back in the form saveFile wrote. A reply without the marker is not cached,
			// so data stays null and the update is dropped.
			fetchAndCache(this.key);
			try {
				fileInput = openFileInput(this.key + "_s");
				data = FileUtil.readBytes(fileInput);
				fileInput.close();
			} catch (IOException e2) {
			}

		}

		return data;
	}

	/**
	 * The private file wins; the asset, and after it a download, are used only when the file
	 * cannot be opened or read.
	 */
	public byte[] loadFile(String key) {
		byte[] data = null;

		try {

			fileInput = openFileInput(key);

			data = FileUtil.readBytes(fileInput);

			fileInput.close();

		} catch (IOException e) {

			data = loadAsset(key);
		}

		return data;
	}

	
	@Override
	public void onCreate() {
		// The chosen series is read once, so the key and URL stay fixed for this service instance.
		key = choiceActivity.selectedSeries;
		url =  com.google.ads.b.a.a.i().replace(
				com.google.ads.b.a.a.t(), key);
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void onStart(Intent intent, int startId) {

		Log.e("SERVERIC","STARTED");
		
		try {
			
			task = new UpdateTask();
			// The URL is passed as the task argument, but fetchData reads the url field itself.
			task.execute(new String[] { url });

		} catch (Exception e) {

		}
	}

}
