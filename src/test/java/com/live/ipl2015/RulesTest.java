/*
 * Checks low-level helpers directly: HttpUtil's two fetch methods against the served folder,
 * decryption of the data files packed as assets, that FileUtil reports a failed write, and that
 * LoadingDialog honors its cancelable argument.
 */
package com.live.ipl2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.live.ipl2015.codec.HttpUtil;

import java.io.InputStream;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RulesTest extends AppTestBase {

	@Test
	public void fetchTextJoinsLinesAndStripsTheMarkerWhileFetchLinesKeepsBoth() throws Exception {
		// fetchLines joins lines with the platform separator, while fetchText joins them with
		// nothing.
		String sep = System.getProperty("line.separator");
		put(A.l() + "page.html", "a\nb_success__\nc");
		// "a\nb_success__\nc" becomes "abc": lines joined and the marker removed.
		assertEquals("abc", HttpUtil.fetchText(A.l() + "page.html"));
		assertEquals("a" + sep + "b_success__" + sep + "c", HttpUtil.fetchLines(A.l() + "page.html"));
		put(A.l() + "page.html", "a\nb");
		// Without the marker fetchText gives "", and fetchLines of an address with no file also
		// gives "".
		assertEquals("", HttpUtil.fetchText(A.l() + "page.html"));
		assertEquals("", HttpUtil.fetchLines(A.l() + "missing.html"));
	}

	@Test
	public void bundledDataDecodesThroughTheAppsOwnCipher() throws Exception {
		for (String key : new String[] { "ipl", "cmp" }) {
			// Each series has files j3 to j10, each a JSON array whose first object holds
			// "_success__" true followed by at least one more row.
			for (int n = 3; n <= 10; n++) {
				JSONArray rows = new JSONArray(new String(A.decrypt(asset("data/" + key + "j" + n))));
				assertTrue(rows.getJSONObject(0).getBoolean("_success__") && rows.length() > 1);
			}
			for (String record : new String(A.decrypt(asset("data/" + key + "_s"))).split("#")) {
				// The -1 limit keeps trailing empty fields, so a record ending in "|" still counts
				// all ten fields.
				assertEquals(10, record.split("\\|", -1).length);
			}
		}
		assertEquals(3, new String(A.decrypt(asset("data/sr"))).split("\\|")[0].split(";").length);
	}

	@Test
	public void aFailedWriteReachesTheCallerAndADialogKeepsItsCancelable() throws Exception {
		// The stream is closed before writeBytes runs, so the write fails and the IOException must
		// reach the caller.
		java.io.FileOutputStream closed = new java.io.FileOutputStream(new java.io.File(root, "f"));
		closed.close();
		assertThrows(java.io.IOException.class, () -> FileUtil.writeBytes(new byte[1], closed));
		android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
		// The final false argument must leave the dialog not cancelable.
		assertFalse(shadowOf(LoadingDialog.show(a, "", "", true, false)).isCancelable());
	}

	static byte[] asset(String name) throws Exception {
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
			return FileUtil.readBytes(in);
		}
	}
}
