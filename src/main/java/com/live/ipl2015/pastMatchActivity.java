package com.live.ipl2015;

import android.os.Bundle;
import android.text.TextUtils;

import com.live.ipl2015.codec.HttpUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shows the past matches of the selected series with their results, one row per match, loaded
 * like the point table.
 */
public class pastMatchActivity extends pointTableActivity {

	String header = "";
	Boolean dataValid = false;

	/**
	 * Only the first object's "_success__" makes the data valid; otherwise the page holds only the
	 * heading and the "No Data" row.
	 */
	String buildRows(String data) {
		dataValid = false;
		StringBuilder sb = new StringBuilder("");
		try {
			JSONArray rows = new JSONArray(data);
			for (int i = 0; i < rows.length(); i++) {
				JSONObject jo = rows.getJSONObject(i);
				if ((i == 0) && (jo.has("_success__"))) {
					dataValid = jo.getBoolean("_success__");
				}
				sb.append("<tr class='" + ((i % 2 == 0) ? "even" : "odd") + "'>");
				sb.append("<td style='height: 50px;padding-right:2px;'><div class='rank_digit'>" + (i + 1) + "</div></td>");
				sb.append("<td style='text-align: left;padding-left: 2px;'>" + TextUtils.htmlEncode(jo.optString("m")) + "</td>");
				sb.append("<td class='highColumn'>" + TextUtils.htmlEncode(jo.optString("r")) + "</td>");
				sb.append("</tr>");
			}
		} catch (Exception ex) {
		}
		return header + (!dataValid ? "<tr><td colspan='3' style='text-align:center;'>No Data</td></tr>"
				: sb + "</tbody></table></div></body></html>");
	}

	@Override
	String template() {
		return com.google.ads.b.a.a.k();
	}

	@Override
	String fetchPage() {
		return buildRows(HttpUtil.fetchLines(url + "?" + System.currentTimeMillis()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before the load that the point table's onCreate starts.
		header = getResources().getString(R.string.h1)
				+ "<tr class='heading'><td colspan='2' width='60%' style='text-align: left;padding-left: 15px;'>Match</td>"
				+ "<td width='40%' class='highColumn'>Result</td></tr>";
		super.onCreate(savedInstanceState);
	}
}
