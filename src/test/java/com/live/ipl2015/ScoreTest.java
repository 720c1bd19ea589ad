/*
 * Checks the live-score screens: scoreActivityNew's two pages and link handling,
 * scoreActivityfull's in-place link fetching, the lifetime of scoreActivity's refresh timer, the
 * absence of a script bridge below API 17, and scoreActivityInd's check for the success mark.
 */
package com.live.ipl2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScoreTest extends AppTestBase {

	/**
	 * Feeds the address to the WebView client as a followed link would, returning whether the
	 * screen took it over.
	 */
	static boolean tap(android.app.Activity a, int id, String url) {
		WebView web = (WebView) a.findViewById(id);
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void liveScoreShowsBothPagesRefetchesLiveLinksAndOpensOthersInFull() throws Exception {
		put(A.m(), "<p>live one</p>");
		put(A.n(), "<p>past one</p>");
		start(choiceActivity.class).onScore(null);
		Intent intent = next();
		assertEquals(scoreActivityNew.class.getName(), intent.getComponent().getClassName());
		scoreActivityNew live = start(scoreActivityNew.class, intent);
		// The page head is string h2 with "$$" turned into "%", followed by a script and then the
		// served body.
		String head = live.getString(R.string.h2).replace("$$", "%");
		assertTrue(page(live, R.id.wvScore).startsWith(head + "<script"));
		assertTrue(page(live, R.id.wvScore).endsWith("<p>live one</p>"));
		assertTrue(page(live, R.id.wvScore1).endsWith("<p>past one</p>"));

		put(A.m(), "<p>live two</p>");
		// A link to the live address rewritten onto the asset base is refetched in place, shows
		// the new body and starts no screen.
		assertTrue(tap(live, R.id.wvScore, A.m().replace(A.o(), "file:///android_asset/")));
		AppHost.settle();
		assertTrue(page(live, R.id.wvScore).endsWith("<p>live two</p>"));
		assertNull(next());

		// Any other asset link opens scoreActivityfull, passing in "url" the A.o() prefix plus the
		// link's file name, here "card.html".
		assertTrue(tap(live, R.id.wvScore, "file:///android_asset/card.html"));
		intent = next();
		assertEquals(scoreActivityfull.class.getName(), intent.getComponent().getClassName());
		assertEquals(A.o() + "card.html", intent.getStringExtra("url"));
	}

	@Test
	public void fullScorecardShowsItsPageAndFetchesTappedLinksInPlace() throws Exception {
		put(A.o() + "card.html", "<p>card</p>");
		put(A.o() + "second.html", "<p>second innings</p>");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), scoreActivityfull.class).putExtra("url", A.o() + "card.html");
		scoreActivityfull full = start(scoreActivityfull.class, intent);
		assertEquals("<p>card</p>", page(full, R.id.wvScore));
		assertTrue(tap(full, R.id.wvScore, "file:///android_asset/second.html"));
		AppHost.settle();
		assertEquals("<p>second innings</p>", page(full, R.id.wvScore));
	}

	@Test
	public void scoreRefreshRestartsAfterEachPageAndLinkTapAndStopsWithTheScreen() throws Exception {
		org.robolectric.android.controller.ActivityController<scoreActivity> screen = Robolectric.buildActivity(scoreActivity.class).setup();
		AppHost.settle();
		scoreActivity score = screen.get();
		android.webkit.WebViewClient client = shadowOf(score.webView).getWebViewClient();
		// Each page finish and link tap restarts the refresh; after destroy the timer must be
		// cancelled, and java.util.Timer throws IllegalStateException when scheduling on a
		// cancelled timer.
		client.onPageFinished(score.webView, "file:///android_asset/");
		client.shouldOverrideUrlLoading(score.webView, "file:///android_asset/card.html");
		client.onPageFinished(score.webView, "file:///android_asset/");
		screen.destroy();
		assertThrows(IllegalStateException.class, () -> score.timer.schedule(new java.util.TimerTask() {
			public void run() {
			}
		}, 1));
	}

	@Test
	public void beforeApi17TheScoreScreensAddNoScriptBridge() throws Exception {
		int sdk = android.os.Build.VERSION.SDK_INT;
		// SDK_INT is set to 16 by reflection and restored in finally so later tests see the real
		// level.
		org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", 16);
		try {
			for (Class<? extends android.app.Activity> cls : List.of(scoreActivityNew.class, scoreActivityInd.class, scoreActivityfull.class)) {
				WebView web = (WebView) start(cls).findViewById(R.id.wvScore);
				// None of the three screens may register "JSInterface" at this level.
				assertNull(cls.getName(), shadowOf(web).getJavascriptInterface("JSInterface"));
			}
		} finally {
			org.robolectric.util.ReflectionHelpers.setStaticField(android.os.Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	@Test
	public void seriesLiveScoreShowsOnlyPagesWithTheSuccessMark() throws Exception {
		choiceActivity.selectedSeries = "s1";
		// The "#SUCCESS#" mark stays in the shown page.
		put(forSeries(A.y(), "s1"), "<p>#SUCCESS# s1 live</p>");
		scoreActivityInd live = start(scoreActivityInd.class);
		assertEquals("<p>#SUCCESS# s1 live</p>", page(live, R.id.wvScore));

		put(forSeries(A.y(), "s1"), "<p>s1 broken</p>");
		// Moves the main looper clock 15 seconds ahead so a scheduled refetch runs; the new body
		// lacks the mark, so the earlier page must stay.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
		AppHost.settle();
		assertEquals("<p>#SUCCESS# s1 live</p>", page(live, R.id.wvScore));
	}
}
