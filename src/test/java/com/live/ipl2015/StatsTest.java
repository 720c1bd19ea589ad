/*
 * Checks each leaderboard, past-match and points screen of the app against served data, through
 * the WebView page that page reads from the screen. The shared leaderboard helper serves two rows,
 * checks order, HTML escaping and the page's closing tags, then checks that the page is cached and
 * reshown after the response is gone or marked as failed. Every test runs for series "s1", which
 * forSeries puts into each address.
 */
package com.live.ipl2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;

public class StatsTest extends AppTestBase {

	@Before
	public void series() {
		choiceActivity.selectedSeries = "s1";
	}

	/** Two served rows: the first, with an escaped name, carries the success mark. */
	static String rows(String... fields) {
		// For fields "rs" and "bf" this gives [{"_success__":true,"p":"Ann
		// <A>","rs":"1rs","bf":"1bf"},{"p":"Bob","rs":"2rs","bf":"2bf"}], so a value's digit tells
		// which row it came from.
		StringBuilder first = new StringBuilder("[{\"_success__\":true,\"p\":\"Ann <A>\"");
		StringBuilder second = new StringBuilder("{\"p\":\"Bob\"");
		for (String field : fields) {
			first.append(",\"" + field + "\":\"1" + field + "\"");
			second.append(",\"" + field + "\":\"2" + field + "\"");
		}
		return first + "}," + second + "}]";
	}

	/** Served rows show in order and escaped; the page is cached and shown again without them. */
	String leaderboard(Class<? extends Activity> screen, String template, String cache, String... fields) throws Exception {
		put(forSeries(template, "s1"), rows(fields));
		Activity a = start(screen);
		String html = page(a, R.id.wvScore);
		int ann = html.indexOf("Ann &lt;A&gt;");
		// Ann must come before Bob and before her first field's value, and her name must appear
		// escaped.
		assertTrue(html, ann > 0 && html.indexOf("Bob") > ann && html.indexOf("1" + fields[0]) > ann);
		assertTrue(html.endsWith("</tbody></table></div></body></html>"));
		// The cache file name joins the series id and the screen's suffix, for example "s1j6" for
		// highest runs.
		assertTrue(new File(a.getFilesDir(), "s1" + cache).exists());
		new File(root, new URL(forSeries(template, "s1")).getPath()).delete();
		assertEquals(html, page(start(screen), R.id.wvScore));
		// A response whose first row is marked false must not replace the cached page; the screen
		// is started twice and the page must still match.
		put(forSeries(template, "s1"), "[{\"_success__\":false}]");
		start(screen);
		assertEquals(html, page(start(screen), R.id.wvScore));
		return html;
	}

	@Test
	public void highestRuns() throws Exception {
		leaderboard(bestScoreActivity.class, A.e(), "j6", "rs", "bf", "f", "s", "sr");
	}

	@Test
	public void bestBowling() throws Exception {
		leaderboard(bestWicketActivity.class, A.f(), "j7", "wt", "rg", "ob", "e");
	}

	@Test
	public void mostRuns() throws Exception {
		leaderboard(orangeCapActivity.class, A.b(), "j4", "i", "rs", "hs", "h", "f", "fr", "s");
	}

	@Test
	public void mostWickets() throws Exception {
		String html = leaderboard(purpleCapActivity.class, A.c(), "j3", "i", "tb", "rg", "tw", "4w", "5w", "eco");
		// Bob's row puts the fields in the order given above and marks the "tw" column with class
		// highColumn.
		assertTrue(html, html.contains(">Bob</td><td >2i</td><td>2tb</td><td>2rg</td><td class='highColumn'>2tw</td><td>24w</td><td>25w</td><td>2eco</td></tr>"));
		// Series "ipl" is answered without any served response, and its page must still hold the V
		// Kohli row.
		choiceActivity.selectedSeries = "ipl";
		html = page(start(purpleCapActivity.class), R.id.wvScore);
		assertTrue(html, html.contains(">V Kohli</td><td >14</td><td>330</td><td>401</td><td class='highColumn'>24</td><td>2</td><td>1</td><td>7.29</td></tr>"));
	}

	@Test
	public void mostSixes() throws Exception {
		leaderboard(superSixesActivity.class, A.d(), "j5", "i", "rs", "hs", "f", "s");
	}

	@Test
	public void most100s() throws Exception {
		leaderboard(most100Activity.class, A.j(), "j8", "i", "tr", "hs", "f", "h");
	}

	@Test
	public void most50s() throws Exception {
		leaderboard(most50Activity.class, A.h(), "j9", "i", "tr", "hs", "f", "h");
	}

	@Test
	public void mostMoMs() throws Exception {
		leaderboard(mostMoMsActivity.class, A.g(), "j10", "mom");
	}

	@Test
	public void onlyTheFirstRowsSuccessMarkMakesALeaderboardValid() throws Exception {
		// The mark sits on the second row only, so the page ends in No Data and Ann's row is not
		// shown.
		put(forSeries(A.e(), "s1"), "[{\"p\":\"Ann\",\"rs\":\"1\",\"bf\":\"1\",\"f\":\"1\",\"s\":\"1\",\"sr\":\"1\"},{\"_success__\":true}]");
		String html = page(start(bestScoreActivity.class), R.id.wvScore);
		assertTrue(html.endsWith("No Data</td></tr>"));
		assertEquals(-1, html.indexOf("Ann"));
	}

	@Test
	public void pastMatchesListEachMatchWithItsResult() throws Exception {
		put(forSeries(A.k(), "s1"), "[{\"_success__\":true,\"m\":\"A v B\",\"r\":\"A won\"},{\"m\":\"C <D>\",\"r\":\"tie\"}]");
		pastMatchActivity past = start(pastMatchActivity.class);
		String html = page(past, R.id.wvScore);
		assertTrue(html.startsWith(past.getString(R.string.h1) + "<tr class='heading'>"));
		assertTrue(html.indexOf("A won") > 0 && html.indexOf("C &lt;D&gt;") > html.indexOf("A won"));
		assertTrue(html.endsWith("</tbody></table></div></body></html>"));
		// Without the mark the page is exactly the header plus a single No Data row spanning three
		// columns.
		put(forSeries(A.k(), "s1"), "[{\"m\":\"A v B\",\"r\":\"A won\"}]");
		past = start(pastMatchActivity.class);
		assertEquals(past.header + "<tr><td colspan='3' style='text-align:center;'>No Data</td></tr>", page(past, R.id.wvScore));
	}

	@Test
	public void pointTableShowsThePageAsServed() throws Exception {
		// The body before "\n_success__" must appear as the page unchanged.
		put(forSeries(A.a(), "s1"), "<table><tr><td>A</td><td>8</td></tr></table>\n_success__");
		assertEquals("<table><tr><td>A</td><td>8</td></tr></table>", page(start(pointTableActivity.class), R.id.wvScore));
	}
}
