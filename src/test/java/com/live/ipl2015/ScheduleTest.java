/*
 * Checks scheduleListActivity's parsing and filtering of a served schedule, and iplwc's merging of
 * live updates into the cached copy. Fixtures are "#"-separated records of ten "|" fields, and
 * served copies end with "_success__". The cache and cached helpers write and read the app's
 * private files through A's encrypt and decrypt, as the app stores them.
 */
package com.live.ipl2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.live.ipl2015.data.MatchInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScheduleTest extends AppTestBase {
	/**
	 * One match in 2015 and two in 2090, so one is past and two upcoming; the final has empty team
	 * fields.
	 */
	static final String SCHEDULE = "0|M1|m1|CHE|MUM|Chennai|08 Apr 2015 20:00:00|Result|CHE won|l1"
			+ "#1|M2|m2|KOL|CHE|Kolkata|10 Apr 2090 20:00:00|Fixture||l2"
			+ "#2|Final|m3|||Mumbai|24 May 2090 20:00:00|Fixture||l3";

	@Before
	public void series() {
		// Series "s1" selects the served addresses and names the cache file "s1_s".
		choiceActivity.selectedSeries = "s1";
	}

	static List<String> teams(scheduleListActivity a) {
		List<String> out = new ArrayList<String>();
		for (MatchInfo m : a.filteredMatches) {
			out.add(m.team1 + "-" + m.team2);
		}
		return out;
	}

	static void select(scheduleListActivity a, int spinner, int position) {
		Spinner s = (Spinner) a.findViewById(spinner);
		AdapterView.OnItemSelectedListener listener = s.getOnItemSelectedListener();
		// Calls the listener directly so filtering runs at once, without waiting for a layout
		// pass.
		listener.onItemSelected(s, null, position, position);
	}

	@Test
	public void scheduleListsServedMatchesAndFiltersByTeamAndDate() throws Exception {
		// The extra record dated "TBA" shows only under "All Match"; by default just upcoming
		// matches are listed, with empty teams shown as TBC.
		put(forSeries(A.x(), "s1"), SCHEDULE + "#3|M4|m4|MUM|KOL|Pune|TBA|Fixture||l4_success__");
		scheduleListActivity schedule = start(scheduleListActivity.class);
		assertEquals(List.of("KOL-CHE", "TBC-TBC"), teams(schedule));
		assertEquals(2, schedule.getListAdapter().getCount());
		// The team spinner lists "All Teams" and then each team once, in sorted order, leaving out
		// empty names.
		assertEquals(List.of("All Teams", "CHE", "KOL", "MUM"), AppHost.rows((Spinner) schedule.findViewById(R.id.spinner)));
		assertEquals(List.of("Upcoming", "Old Match", "All Match"), AppHost.rows((Spinner) schedule.findViewById(R.id.spnDate)));

		select(schedule, R.id.spnDate, 2);
		assertEquals(4, schedule.getListAdapter().getCount());
		// Team index 1 is CHE, which matches a match where it plays on either side.
		select(schedule, R.id.spinner, 1);
		assertEquals(List.of("CHE-MUM", "KOL-CHE"), teams(schedule));
		select(schedule, R.id.spnDate, 1);
		assertEquals(List.of("CHE-MUM"), teams(schedule));
		select(schedule, R.id.spinner, 3);
		// MUM's only upcoming match would be the "TBA" record, which Upcoming excludes, so the
		// list ends up empty.
		select(schedule, R.id.spnDate, 0);
		assertEquals(List.of(), teams(schedule));
		// A successful fetch is cached under the series key plus "_s".
		assertTrue(new File(schedule.getFilesDir(), "s1_s").exists());
	}

	static void cache(String name, String text) throws Exception {
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE)) {
			out.write(A.encrypt(text.getBytes()));
		}
	}

	static String cached(String name) throws Exception {
		return new String(A.decrypt(Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath())));
	}

	@Test
	public void liveUpdatesMergeIntoTheCachedScheduleSkippingBadRecords() throws Exception {
		// The cached copy drops the final's link, so its record ends with an empty field.
		cache("s1_s", SCHEDULE.replace("|l3", "|"));
		// Each update names a record index and "field;value" pairs with zero-based field
		// positions: "1|8;KOL won|7;Result" sets result and status of record 1, "2|3;RCB|4;SRH"
		// sets the final's teams, while "x", index 9 and "0|4" (no ";") change nothing.
		put(forSeries(A.i(), "s1"), "1|8;KOL won|7;Result#x|1;bad#9|1;none#0|4#2|3;RCB|4;SRH#_success__");
		// Starts the service directly; settle then waits for its background fetch and write.
		Robolectric.buildService(iplwc.class).create().startCommand(0, 1);
		AppHost.settle();
		String[] records = cached("s1_s").split("#");
		assertEquals(SCHEDULE.split("#")[0], records[0]);
		assertEquals("1|M2|m2|KOL|CHE|Kolkata|10 Apr 2090 20:00:00|Result|KOL won|l2", records[1]);
		assertEquals("2|Final|m3|RCB|SRH|Mumbai|24 May 2090 20:00:00|Fixture||", records[2]);
	}

	@Test
	public void anUncachedScheduleIsFetchedFromTheSeriesOwnAddressCachedAndMerged() throws Exception {
		// With no cache file, the service fetches the schedule as well as the update and stores
		// the merged text without the "_success__" marker.
		put(forSeries(A.x(), "s1"), SCHEDULE + "_success__");
		put(forSeries(A.i(), "s1"), "1|8;KOL won#_success__");
		Robolectric.buildService(iplwc.class).create().startCommand(0, 1);
		AppHost.settle();
		assertEquals(SCHEDULE.replace("Fixture||l2", "Fixture|KOL won|l2"), cached("s1_s"));
		// All three records reach the screen's full list.
		assertEquals(3, start(scheduleListActivity.class).allMatches.size());
	}
}
