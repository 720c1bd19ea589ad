/*
 * Shows a ranked batting table for the series picked in choiceActivity, with the header columns M,
 * R, HS, 100, 50, 4s and 6s, as HTML in a WebView. onCreate builds the header and calls
 * startLoading, which shows a dialog, adds a banner ad and starts a worker thread. That thread
 * renders the stored copy (a private file, else a bundled asset) and then messages the handler,
 * which starts OrangeCapFetchTask unless the series is "ipl" or "cmp". html, success and networkOk
 * are shared across those threads, and a fetched reply replaces the view only when its first
 * element reports success.
 */
package com.live.ipl2015;

import android.app.Activity;
import android.content.Context;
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

public class orangeCapActivity extends Activity implements Runnable {

    WebView webView;
    RelativeLayout adContainer;
    /**
     * header always ends with the heading row added in onCreate, and every buildTable result
     * begins with it.
     */
    String header = "", html = "";
    String url;
    JSONArray rows;
    LoadingDialog progressDialog;
    /**
     * success is overwritten by every buildTable call, so after the fetch it reflects the fetched
     * reply, not the cached one.
     */
    Boolean networkOk, success = false;
    private AdView adView;
    AdRequest adRequest;
    LinearLayout progressBar;
    String seriesCode = "";


    InputStream assetStream = null;
    FileInputStream fileInput = null;
    InputStreamReader reader = null;
    FileOutputStream fileOutput = null;
    OutputStreamWriter writer = null;

    int delayMillis = 300000;
    int intervalMillis = 300000;

    /**
     * Runs on the UI thread once the cached table has been shown. It closes the dialog and, for
     * any series other than "ipl" and "cmp", starts the network fetch.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (!header.equals(""))
                    progressDialog.dismiss();

                if (!seriesCode.equals("ipl") && !seriesCode.equals("cmp")) {
                    progressBar.setVisibility(View.VISIBLE);
                    new OrangeCapFetchTask().execute();
                }

            } catch (Exception ex) {
                // Hides the progress bar if starting the fetch threw.
                progressBar.setVisibility(View.GONE);
            }

            try {
                // This throws when ad setup failed and adView is null, and that is ignored.
                adView.loadAd(adRequest);
            } catch (Exception ex) {
            }
        }
    };

    /**
     * Executes on the worker thread started in startLoading. The cached table is drawn first, and
     * the message then starts the fetch. If showCachedData throws, no message is sent, so the
     * dialog stays open and no fetch runs.
     */
    public void run() {
        try {
            showCachedData();
            handler.sendEmptyMessage(0);
        } catch (Exception e) {
        }
    }

    private void startLoading() {
        try {

            // Forms the fetch URL by replacing each occurrence of the t() string in the b() string
            // with seriesCode. If this throws, url stays null.
            url = com.google.ads.b.a.a.b().replace(com.google.ads.b.a.a.t(), seriesCode);
        } catch (Exception e) {
        }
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
        // Resetting networkOk here still happens before the fetch, because the fetch waits for a
        // handler message that the UI thread handles only after this returns.
        new Thread(this).start();
        networkOk = false;
    }


    /**
     * Writes the reply text, after encrypt, to a private file of that name, replacing any earlier
     * copy. Failures are silently ignored.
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
     * Loads the stored JSON for this series and hands the page to the WebView through
     * runOnUiThread, since this runs off the UI thread.
     */
    void showCachedData() {

        try {
            html = buildTable(decodeBytes(readCache(seriesCode + "j4")));
        } catch (Exception e) {
        }

        if (html == null)
            html = "";

        runOnUiThread(new Runnable() {
            public void run() {
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            }
        });


    }



    /**
     * Returns the bytes of assets/data/key, or null if it cannot be read. The stream is closed
     * even when reading throws.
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
     * On a first run no private file exists, so openFileInput throws FileNotFoundException and the
     * bundled asset is used instead. The result can be null.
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
     * Any exception yields "". That fails to parse in buildTable, so the page shows only the No
     * Data row.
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
     * The timestamp query string makes each request URL unique. The result is the rendered page
     * when the reply carries the marker, the raw reply otherwise, and "" when the request throws.
     */
    public String fetchScores() {
        networkOk = false;
        String result = "";
        try {
            result = HttpUtil.fetchLines(url + "?" + System.currentTimeMillis());
            if (result.contains("_success__")) {
                String json = result;
                result = buildTable(json);
                if (success) {
                    saveCache(seriesCode + "j4", json);
                }
            } else {
                success = false;
            }
            // Also true for a reply without the marker, so no error toast appears and the cached
            // view stays.
            networkOk = true;
        } catch (Exception e) {
            networkOk = false;
        }
        return result;
    }

    /**
     * Fetches on a background thread and updates the view, dialog and progress bar on the UI
     * thread.
     */
    private class OrangeCapFetchTask extends AsyncTask<String, Integer, String> {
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
            // The cached page stays on screen unless the fetch both completed and reported
            // success.
            if (networkOk && success) {
                webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
            }
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception ex) {
            }

            // The toast covers only a request that threw.
            if (!networkOk) {
                Toast.makeText(getApplicationContext(), "Network Connection Error", Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Renders rows from objects with p, i, rs, hs, h, f, fr and s after header. For example,
     * [{"_success__":true,"p":"A","i":"5","rs":"300","hs":"90","h":"0","f":"3","fr":"30","s":"10"}]
     * gives one row with rank 1 and class even, followed by the closing tags. Without a true
     * marker on element 0 the page ends with a No Data row spanning all nine columns.
     */
    String buildTable(String result) {
        success = false;
        StringBuilder sb = new StringBuilder("");
        try {

            rows = new JSONArray(result);

            for (int i = 0; i < rows.length(); i++) {
                // The row class and rank come from the array index, so an element dropped below
                // still uses up its rank number.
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
                    // The cells i, rs, hs, h, f, fr and s follow the order of the header labels M,
                    // R, HS, 100, 50, 4s and 6s, and the highlighted rs cell sits under the
                    // highlighted R heading.
                    sb.append("<td>" + TextUtils.htmlEncode(jsonObj.getString("i")) + "</td>");
                    sb.append("<td class='highColumn'>" + TextUtils.htmlEncode(jsonObj.getString("rs")) + "</td>");
                    sb.append("<td>" + TextUtils.htmlEncode(jsonObj.getString("hs")) + "</td>");
                    sb.append("<td>" + TextUtils.htmlEncode(jsonObj.getString("h")) + "</td>");
                    sb.append("<td>" + TextUtils.htmlEncode(jsonObj.getString("f")) + "</td>");
                    sb.append("<td>" + TextUtils.htmlEncode(jsonObj.getString("fr")) + "</td>");
                    sb.append("<td>" + TextUtils.htmlEncode(jsonObj.getString("s")) + "</td>");
                    sb.append("</tr>");
                } catch (Exception e) {
                    // A failed element is logged and the loop continues with the next one.
                    // A row missing a field is dropped whole, so the table stays well formed.
                    sb.setLength(rowStart);
                    Log.e("Ex", e.getMessage());
                }


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rows built before this are kept, so a No Data row can follow real rows.
        if (!success) {
            sb.append("<tr><td colspan='9' style='text-align:center;'>No Data</td></tr>");
        } else {
            sb.append("</tbody></table></div></body></html>");
        }
        return header + sb.toString();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fetch task is not cancelled here, so its onPostExecute can still run after finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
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
        // Read before startLoading, since both the URL and the cache key depend on it.
        seriesCode = choiceActivity.selectedSeries;
        progressBar = (LinearLayout) findViewById(R.id.llProgressBar);
        progressBar.setVisibility(View.GONE);
        header = getResources().getString(R.string.h4);
        // The colspan of 2 on Player covers the rank and name cells that each row places first.
        header = header + "<tr class='heading'><td colspan='2'  width='43%' style='text-align: left;padding-left: 5px;'>Player</td><td width='7%'>M</td><td width='12%' class='highColumn'>R</td><td width='10%'>HS</td><td width='8%'>100</td><td width='6%'>50</td><td width='7%'>4s</td><td width='7%'>6s</td></tr>";

        try {
            startLoading();
        } catch (Exception ex) {
        }

        try {
            Tracker t = ((AnalyticsApplication) getApplication()).getTracker();
            // The screen name carries the series name and code.
            t.setScreenName("Most Runs: " + choiceActivity.selectedSeriesName + " " + seriesCode);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        try {
            // adView is null when ad setup failed, which is why onPause and onResume also check
            // it.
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
            // Analytics tracking starts here and stops in onStop.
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
