/*
 * Checks the splash, the home screen choiceActivity and the series home ipl2015Activity under
 * Robolectric. Tests call handlers directly or click views, then read results from shadows: the
 * next started intent, the latest dialog or toast, posted notifications and WebView content. Files
 * the screens fetch are written with put before the screen starts.
 */
package com.live.ipl2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HomeTest extends AppTestBase {

	@Test
	public void splashOpensHomeAfterItsDelayAndFinishes() throws Exception {
		// The splash starts home after a delay, so next() is polled up to 50 times at 100 ms until
		// it returns an intent.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent home = next();
		for (int i = 0; i < 50 && home == null; i++) {
			Thread.sleep(100);
			home = next();
		}
		assertEquals(choiceActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void onlyANewerServedVersionPostsTheUpgradeNotification() throws Exception {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// The same address serves "12" and then "13"; the first start posts nothing and the second
		// posts the notification, so the comparison falls between these two values.
		put(A.u().replace(A.k(), A.r()), "12");
		start(choiceActivity.class);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
		put(A.u().replace(A.k(), A.r()), "13");
		start(choiceActivity.class);
		// Index 0 is the only notification, since the "12" round posted none.
		assertEquals("New Version Available", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
	}

	@Test
	public void iplAndChampionsOpenTheirSeriesWithBundledStatistics() throws Exception {
		Class<?>[] screens = { purpleCapActivity.class, orangeCapActivity.class, superSixesActivity.class, bestScoreActivity.class,
				bestWicketActivity.class, most100Activity.class, most50Activity.class, mostMoMsActivity.class };
		choiceActivity home = start(choiceActivity.class);
		for (String key : new String[] { "ipl", "cmp" }) {
			if (key.equals("ipl")) {
				// Each handler must both start ipl2015Activity and set selectedSeries to its key,
				// which the statistics screens then read.
				home.onIpl(null);
			} else {
				home.onChamp(null);
			}
			assertEquals(ipl2015Activity.class.getName(), next().getComponent().getClassName());
			assertEquals(key, choiceActivity.selectedSeries);
			for (Class<?> screen : screens) {
				// No statistics files are served here, so every screen must still build its table
				// from data packed with the app.
				String html = page(start(screen.asSubclass(Activity.class)), R.id.wvScore);
				// "rank_digit'>2<" is the rank cell of the second row, so each table needs at
				// least two rows plus the closing tags.
				assertTrue(screen + " " + key, html.contains("rank_digit'>2<") && html.endsWith("</tbody></table></div></body></html>"));
			}
		}
	}

	@Test
	public void everyButtonOnHomeAndSeriesHomeReachesItsHandler() throws Exception {
		// A known series is set first so the series home can build its addresses.
		choiceActivity.selectedSeries = choiceActivity.defaultSeries;
		for (Activity a : new Activity[] { start(choiceActivity.class), start(ipl2015Activity.class) }) {
			for (android.view.View v : AppHost.views(a.findViewById(R.id.llMain))) {
				if (v instanceof android.widget.Button) {
					v.performClick();
					Dialog shown = AppHost.dialog();
					// Each button inside llMain must start an activity or show a dialog; the label
					// names the failing one, and a shown dialog is dismissed so it cannot satisfy
					// the next check.
					assertTrue(((android.widget.Button) v).getText().toString(), next() != null || shown != null);
					if (shown != null) {
						shown.dismiss();
					}
				}
			}
		}
	}

	@Test
	public void ourAppsShowsTheBundledPageAndHandsStoreLinksOn() throws Exception {
		start(choiceActivity.class).onOurApps(null);
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.ourApps);
		assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
		// A market link is taken over (true) and passed on as an intent with the same data; an
		// asset link returns false so the WebView loads it itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
		assertEquals("market://details?id=x", next().getData().toString());
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/more.html"));
	}

	@Test
	public void feedbackRateUsAndBackOnHome() throws Exception {
		choiceActivity home = start(choiceActivity.class);
		home.onFeedBack(null);
		Intent mail = next();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// With checkActivities(true), Robolectric throws when no activity resolves an intent, so
		// the second feedback call proves a missing mail app does not crash; the flag is reset
		// before the rate-us step.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		home.onFeedBack(null);
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		home.onRateUs(null);
		assertEquals("market://details?id=com.live.ipl2015", next().getData().toString());
		// Back on home is consumed and finishes the screen.
		assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(home.isFinishing());
	}

	@Test
	public void optionsMenuAboutAndFeedbackOnHomeAndSeriesHome() throws Exception {
		choiceActivity.selectedSeries = "ipl";
		for (Activity a : new Activity[] { start(choiceActivity.class), start(ipl2015Activity.class) }) {
			RoboMenu menu = new RoboMenu(a);
			a.onCreateOptionsMenu(menu);
			// findMenuItem looks items up by their title.
			a.onOptionsItemSelected(menu.findMenuItem("About"));
			Dialog about = ShadowDialog.getLatestDialog();
			assertTrue(about.isShowing());
			assertTrue(AppHost.texts(about.getWindow().getDecorView()).contains(a.getString(R.string.about_text)));
			a.onOptionsItemSelected(menu.findMenuItem("Feedback"));
			assertEquals(Intent.ACTION_SENDTO, next().getAction());
		}
	}

	@Test
	public void privacyPolicyLoadsItsPageOrSaysThereIsNoNetwork() throws Exception {
		choiceActivity home = start(choiceActivity.class);
		home.findViewById(R.id.tvPrivayPolicy).performClick();
		Intent intent = next();
		assertEquals(PrivacyPolicy.class.getName(), intent.getComponent().getClassName());
		PrivacyPolicy policy = start(PrivacyPolicy.class, intent);
		assertNotNull(shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
		// Clearing the active network makes the policy screen skip loading and show the no-network
		// toast.
		offline();
		policy = start(PrivacyPolicy.class);
		assertEquals(null, shadowOf((WebView) policy.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals("Check your internet connection.", ShadowToast.getTextOfLatestToast());
	}
}
