/*
 * Shows a ranked Man of the Match table for the series picked in choiceActivity, as HTML in a
 * WebView. onCreate builds the table header and calls startLoading, which shows a loading dialog,
 * adds a banner ad and starts a worker thread. That thread renders the stored copy first (a
 * private file, else a bundled asset) and then messages the handler, which launches ScoreFetchTask
 * unless the series is "ipl" or "cmp". The fields html, success and networkOk are shared by the
 * worker thread, the task and the UI thread, and every buildTable call resets success. A fetched
 * reply replaces the view only when its first element reports success.
 */
package com.live.ipl2015;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.live.ipl2015.codec.HttpUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class mostMoMsActivity extends Activity implements Runnable {

    WebView webView;
    RelativeLayout adContainer;
    /**
     * header is the page prefix that every buildTable result starts with, so it must be set before
     * the worker thread runs.
     */
    String header = "", html = "", url;
    JSONArray rows;
    LoadingDialog progressDialog;
    /**
     * success holds the status read from element 0 by the latest buildTable call. networkOk is
     * true once the latest fetch got any reply, even one without the success marker.
     */
    Boolean networkOk, success = false;
    private AdView adView;
    AdRequest adRequest;
    ScoreFetchTask loadTask;
    LinearLayout progressBar;
    String seriesCode = "";

    InputStream assetStream = null;
    FileInputStream fileInput = null;
    InputStreamReader reader = null;
    FileOutputStream fileOutput = null;
    OutputStreamWriter writer = null;

    int delayMillis = 300000;
    int intervalMillis = 300000;

    @Override
    public void onConfigurationChanged(
            Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Runs on the UI thread after the cached table is shown. header always ends with the heading
     * row appended in onCreate, so it is never empty here and the dialog is closed. For the codes
     * "ipl" and "cmp" no fetch starts, so only the cached or bundled table is shown.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (!header.equals(""))
                    progressDialog.dismiss();

                if (!seriesCode.equals("ipl") && !seriesCode.equals("cmp")) {
                    progressBar.setVisibility(View.VISIBLE);
                    loadTask = new ScoreFetchTask();
                    loadTask.execute();
                }
            } catch (Exception ex) {
                // If anything above throws, the progress bar is hidden so it does not stay visible
                // with no task running.
                progressBar.setVisibility(View.GONE);
            }

            try {
                // adView or adRequest stay null if ad setup threw in startLoading, and the
                // resulting exception is ignored.
                adView.loadAd(adRequest);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Runs on the worker thread started by startLoading. It shows the cached table first, then
     * sends message 0 so the network fetch starts only after that.
     */
    @Override
    public void run() {
        try {
            showCachedData();
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            }
        }
    }

    private void startLoading() {
        try {

            // The URL is the g() string with each occurrence of the t() string replaced by
            // seriesCode. If this throws, url stays null.
            url = com.google.ads.b.a.a.g().replace(com.google.ads.b.a.a.t(), seriesCode);
        } catch (Exception e) {
        }
        // The dialog is shown before the worker thread starts. It is closed by the handler, or by
        // onPostExecute if it is still showing.
        progressDialog = LoadingDialog.show(this, "", null, true);
        try {
            adView = new AdView(this);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(getResources().getString(R.string.banner_ad_unit_id));
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            adView.setBackgroundColor(Color.parseColor("#009661"));
            adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();

            adContainer.addView(adView, p);
        } catch (Exception e) {
        }
        // networkOk is reset after the thread starts but still before any fetch. The fetch waits
        // for the handler message, and that message cannot be handled until this UI-thread call
        // returns.
        new Thread(this).start();
        networkOk = false;
    }

    /**
     * Stores the raw reply text, after passing it through encrypt, in a private file, replacing
     * any earlier one. Errors are ignored, so callers cannot tell whether it was stored.
     */
    public void saveCache(String file, String message) {
        try {
            fileOutput = openFileOutput(file, Context.MODE_PRIVATE);
            byte[] bytes = com.google.ads.b.a.a.encrypt(message.getBytes());
            FileUtil.writeBytes(bytes, fileOutput);
            fileOutput.close();
        } catch (Exception e) {
        }
    }

    /**
     * Called on the worker thread, so the page is handed to the WebView through runOnUiThread. If
     * building throws, the previous html is kept, which is "" on first use.
     */
    void showCachedData() {

        try {
            html = buildTable(decodeBytes(readCache(seriesCode + "j10")));
        } catch (Exception e) {
        }

        if (html == null)
            html = "";

        runOnUiThread(new Runnable() {
            public void run() {
                // Relative references in the page resolve against the app's assets folder.
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            }
        });
    }

    /**
     * Returns the bundled copy at assets/data/key, or null when it is missing or unreadable. The
     * finally block closes the stream even when the read throws.
     */
    public byte[] readAsset(String key) {

        byte[] data = null;
        try {
            assetStream = getAssets().open("data/" + key);
            try {
                data = FileUtil.readBytes(assetStream);
            } finally {
                assetStream.close();
            }
        } catch (Exception e) {
        }
        return data;
    }


    /**
     * Prefers the file written by saveCache. openFileInput throws FileNotFoundException, an
     * IOException, when none exists yet, so a first run falls back to the bundled asset. The
     * result is null when neither exists.
     */
    public byte[] readCache(String key) {
        byte[] data;
        try {
            fileInput = openFileInput(key);
            data = FileUtil.readBytes(fileInput);
            fileInput.close();
        } catch (IOException e1) {
            data = readAsset(key);
        }

        return data;
    }

    /**
     * Any exception gives "". buildTable("") then fails to parse, leaves success false, and
     * returns header plus the No Data row.
     */
    private String decodeBytes(byte[] data) {
        try {

            byte[] decodeData = com.google.ads.b.a.a.decrypt(data);
            return new String(decodeData);
        } catch (Exception ex) {

            return "";
        }
    }

    /**
     * Runs on the task's background thread. Appending the current time in milliseconds makes each
     * request URL differ. It returns the rendered page when the reply has the marker, the raw
     * reply otherwise, or "" if the request threw.
     */
    public String fetchScores() {
        networkOk = false;
        String result = "";

        try {
            result = HttpUtil.fetchLines(url + "?" + System.currentTimeMillis());
            // Only a reply whose first element reports success is cached, so any other reply
            // never replaces the stored copy.
            if (result.contains("_success__")) {
                String json = result;
                result = buildTable(json);
                if (success) {
                    saveCache(seriesCode + "j10", json);
                }
            } else {
                success = false;
            }
            // This is set even when the reply lacked the marker. Such a reply shows no error toast
            // and leaves the current view unchanged.
            networkOk = true;
        } catch (Exception e) {
            networkOk = false;
        }
        return result;
    }

    /**
     * A reference to the task is kept in loadTask so the back key can cancel it.
     */
    private class ScoreFetchTask extends AsyncTask<String, Integer, String> {
        protected String doInBackground(String... urls) {
            try {
                html = fetchScores();
            } catch (Exception e) {
                networkOk = false;
            }
            return html;
        }

        protected void onPostExecute(String result) {
            html = result;
            // Only a successful fetch replaces the table. Otherwise the page drawn by
            // showCachedData stays visible.
            if (networkOk && success) {

                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            }
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            }

            // The toast appears only when the request itself threw, not when the reply reported
            // failure.
            if (!networkOk) {
                Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Turns a JSON array of objects with p and mom into rows appended after header. For example,
     * [{"_success__":true,"p":"A","mom":"3"},{"p":"B","mom":"2"}] gives rows ranked 1 and 2 with
     * classes even and odd, then the closing tags. A parse failure leaves success false and ends
     * the page with a No Data row spanning the three columns: rank, player and MOM.
     */
    String buildTable(String result) {
        success = false;
        StringBuilder sb = new StringBuilder("");

        try {

            rows = new JSONArray(result);

            for (int i = 0; i < rows.length(); i++) {
                // The stripe and rank come from the array index, not from the count of rows
                // written, so a dropped element still uses up its number.
                String tr = "odd";
                if (i % 2 == 0)
                    tr = "even";

                JSONObject jsonObj = rows.getJSONObject(i);
                int rowStart = sb.length();
                try {
                    if (i == 0 && jsonObj.has("_success__")) {
                        success = jsonObj.getBoolean("_success__");
                    }
                    sb.append("<tr class='" + tr + "'>");
                    sb.append("<td style='height: 50px;padding-right:2px;'><div class='rank_digit'>" + (i + 1) + "</div></td>");
                    sb.append("<td style='text-align: left;padding-left: 2px;'>" + TextUtils.htmlEncode(jsonObj.getString("p")) + "</td>");
                    sb.append("<td class='highColumn'>" + TextUtils.htmlEncode(jsonObj.getString("mom")) + "</td>");
                    sb.append("</tr>");


                } catch (Exception e) {
                    // A missing field in one element drops its whole row, so the table stays well
                    // formed. It is logged, and the loop moves on to the next element.
                    sb.setLength(rowStart);
                    Log.e("Ex", e.getMessage());
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rows written before this point are kept, so a No Data row can follow real rows when
        // element 0 has no true marker.
        if (!success) {
            sb.append("<tr><td colspan='3' style='text-align:center;'>No Data</td></tr>");
        } else {
            sb.append("</tbody></table></div></body></html>");
        }
        return header + sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels a running fetch before closing. loadTask is null if no fetch started, and
        // the exception that follows is ignored.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                loadTask.cancel(true);
            } catch (Exception ex) {
            }

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.score);
        webView = (WebView) findViewById(R.id.wvScore);
        adContainer = (RelativeLayout) findViewById(R.id.llScore);
        // seriesCode must be read before startLoading, because the fetch URL and the cache key are
        // built from it.
        seriesCode = choiceActivity.selectedSeries;
        progressBar = (LinearLayout) findViewById(R.id.llProgressBar);
        progressBar.setVisibility(View.GONE);
        header = getResources().getString(R.string.h10);
        // The heading's colspan of 2 covers the rank and player cells that each data row puts
        // before MOM.
        header = header + "<tr class='heading'><td colspan='2'  width='79%' style='text-align: left;padding-left: 15px;'>Player</td><td width='20%' class='highColumn'>MOM</td></tr>";

        try {
            startLoading();
        } catch (Exception ex) {
        }

        try {
            Tracker t = ((AnalyticsApplication) getApplication()).getTracker();
            // The screen name joins the series name and code, so hits can be told apart per
            // series.
            t.setScreenName("Most Moms: " + choiceActivity.selectedSeriesName + " " + seriesCode);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        try {
            // adView is null when ad setup failed in startLoading, which is why onPause and
            // onResume check it too.
            if (adView != null) {
                adView.destroy();
            }
            super.onDestroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            if (adView != null) {
                adView.resume();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        try {
            if (adView != null) {
                adView.pause();
            }
            super.onPause();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Activity tracking starts here and stops in onStop.
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStart(this);
        } catch (Exception aex) {
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            com.google.android.gms.analytics.GoogleAnalytics.getInstance(this).reportActivityStop(this);
        } catch (Exception aex) {
        }
    }
}
