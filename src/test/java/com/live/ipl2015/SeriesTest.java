/*
 * Exercises the series picker, the series home screen, its rate reminder, the team and player
 * lists and the ad screen under Robolectric. Each test feeds responses through the base class's
 * put, starts screens with start and follows the intents that next returns. Several tests set
 * static fields on choiceActivity or ipl2015Activity and read them back, so a test must set or
 * restore any such field it depends on.
 */
package com.live.ipl2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import team.Player_Listview_activity;
import team.State_Listview_activity;

public class SeriesTest extends AppTestBase {

	/**
	 * Returns the texts of every row under the given table id, as AppHost.texts collects them.
	 */
	static List<String> rows(SelectSeriesActivity a, int table) {
		return AppHost.texts(a.findViewById(table));
	}

	@Test
	public void selectSeriesListsServedSeriesByTypeCachesThemAndOpensOne() throws Exception {
		// Entries are split by '|' and each is id;name;type. The assertions map type 1 to ongoing,
		// 2 to upcoming and 3 to recent, so Gamma and Delta both land in recent, in served order.
		put(A.w(), "a1;Alpha Cup;1|b2;Beta Trophy;2|c3;Gamma Series;3|d4;Delta Shield;3|_success__");
		SelectSeriesActivity select = start(SelectSeriesActivity.class);
		assertEquals(List.of("Alpha Cup"), rows(select, R.id.tblonging));
		assertEquals(List.of("Beta Trophy"), rows(select, R.id.tblupcoming));
		assertEquals(List.of("Gamma Series", "Delta Shield"), rows(select, R.id.tblrecent));
		byte[] cached = Files.readAllBytes(new File(select.getFilesDir(), "sr").toPath());
		// The cached "sr" file holds the served list without the trailing success mark, stored so
		// that A.decrypt gives the plain text back.
		assertEquals("a1;Alpha Cup;1|b2;Beta Trophy;2|c3;Gamma Series;3|d4;Delta Shield;3|", new String(A.decrypt(cached)));

		TableLayout upcoming = (TableLayout) select.findViewById(R.id.tblupcoming);
		((TableRow) upcoming.getChildAt(1)).performClick();
		assertEquals(ipl2015Activity.class.getName(), next().getComponent().getClassName());
		assertEquals("b2", choiceActivity.selectedSeries);
		assertEquals("Beta Trophy", choiceActivity.selectedSeriesName);

		// With the served file gone and the app offline, the picker can only fill its tables from
		// the "sr" cache written above.
		new File(root, new java.net.URL(A.w()).getPath()).delete();
		offline();
		assertEquals(List.of("Gamma Series", "Delta Shield"), rows(start(SelectSeriesActivity.class), R.id.tblrecent));
	}

	@Test
	public void withNothingServedTheBundledSeriesShowAndUntypedEntriesLandNowhere() throws Exception {
		// With no response served, the bundled list fills the tables: IPL 2015 among ongoing and
		// two recent entries.
		SelectSeriesActivity select = start(SelectSeriesActivity.class);
		assertTrue(rows(select, R.id.tblonging).contains("Indian Premier League 2015"));
		assertEquals(2, rows(select, R.id.tblrecent).size());

		// Beta Trophy has no type field, so it goes to none of the three tables and upcoming stays
		// empty.
		put(A.w(), "a1;Alpha Cup;1|b2;Beta Trophy|c3;Gamma Series;3|_success__");
		select = start(SelectSeriesActivity.class);
		assertEquals(List.of("Alpha Cup"), rows(select, R.id.tblonging));
		assertEquals(List.of("Gamma Series"), rows(select, R.id.tblrecent));
		assertEquals(List.of(), rows(select, R.id.tblupcoming));
	}

	@Test
	public void aOneEntryListIsDroppedAndRefetchedAtMostThreeTimes() throws Exception {
		// A response holding one entry and no separator must leave pendingCount at 3 while Alpha
		// Cup still shows as ongoing.
		put(A.w(), "a1;Alpha Cup;1_success__");
		SelectSeriesActivity select = start(SelectSeriesActivity.class);
		assertEquals(3, select.pendingCount);
		assertEquals(List.of("Alpha Cup"), rows(select, R.id.tblonging));
	}

	@Test
	public void seriesHomeOffersTeamsOnlyForTheDefaultSeriesAndStartsLiveUpdates() throws Exception {
		// Only the default series shows the Teams button; starting the home screen also starts the
		// iplwc service.
		choiceActivity.selectedSeries = choiceActivity.defaultSeries;
		assertEquals(View.VISIBLE, start(ipl2015Activity.class).findViewById(R.id.btnTeams).getVisibility());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(iplwc.class.getName(), service.getComponent().getClassName());
		choiceActivity.selectedSeries = "ipl";
		assertEquals(View.GONE, start(ipl2015Activity.class).findViewById(R.id.btnTeams).getVisibility());
	}

	@Test
	public void rateReminderShowsAfterTheDelayAndNeverStopsItForGood() throws Exception {
		// A short delay lets the reminder appear within the poll below, at most 60 rounds of 100
		// ms each.
		ipl2015Activity.remindDelay = 2;
		try {
			start(ipl2015Activity.class);
			AlertDialog dialog = (AlertDialog) ipl2015Activity.rateDialog;
			for (int i = 0; i < 60 && !dialog.isShowing(); i++) {
				Thread.sleep(100);
				// Running the main looper lets anything posted to it, such as showing the dialog,
				// take effect between sleeps.
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals("Rate this app", shadowOf(dialog).getTitle());
			// The negative button must still store rate=true in "rate_us", after which a fresh
			// start leaves rateController null.
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("rate_us", 0).getBoolean("rate", false));
			ipl2015Activity.rateController = null;
			start(ipl2015Activity.class);
			assertNull(ipl2015Activity.rateController);
		} finally {
			// remindDelay is static, so it is restored here even when an assertion fails.
			ipl2015Activity.remindDelay = 60;
		}
	}

	@Test
	public void teamsListTheEightTeamsAndATapListsThatTeamsPlayers() throws Exception {
		choiceActivity.selectedSeries = choiceActivity.defaultSeries;
		start(ipl2015Activity.class).onTeams(null);
		State_Listview_activity teams = start(State_Listview_activity.class, next());
		ListView list = (ListView) teams.findViewById(R.id.state_list);
		assertEquals(8, list.getAdapter().getCount());
		// Position 1 is Chennai; its intent must carry "1108" as the position extra, and the
		// player list then shows three players.
		list.performItemClick(null, 1, 1);
		Intent intent = next();
		assertEquals("1108", intent.getStringExtra("position"));
		Player_Listview_activity players = start(Player_Listview_activity.class, intent);
		assertEquals("Chennai", ((TextView) players.findViewById(R.id.title_name)).getText().toString());
		assertEquals(List.of("MS Dhoni", "S Raina", "R Jadeja"), AppHost.rows((ListView) players.findViewById(R.id.player_list)));
	}

	@Test
	public void adTestScreenOpensWithItsBanner() throws Exception {
		View banner = start(adTestActivity.class).findViewById(R.id.adView);
		assertTrue(banner instanceof com.google.android.gms.ads.AdView);
		// Opening this screen must not set the static adShown flag.
		assertFalse(choiceActivity.adShown);
	}
}
