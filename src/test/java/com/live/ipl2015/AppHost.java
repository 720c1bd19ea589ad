/*
 * Drives one scripted session of the app under Robolectric and prints what each screen shows. run
 * starts the ScoreServer over the data folder, launches SplashActivity and waits for it to hand
 * over. Then, for each tap, it finds the target with tap, follows any started activity or service
 * through current and follow, waits with settle and prints with print. The stack field mirrors the
 * back stack: current pushes newly built activities and drops finishing ones, but always keeps at
 * least one. The notifications and lastToast fields let print report only what is new since the
 * previous print.
 */
package com.live.ipl2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsSpinner;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import scoreserver.ScoreServer;

/**
 * The host's part of a run, not a test: starts the app under Robolectric from its launcher
 * activity, with the score server's stand-in serving -Dapp.data (an empty folder when none), taps
 * the texts given in -Dapp.taps ("|" between them) and prints each screen it lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
	/**
	 * Shared with AppTestBase, which starts and stops it around each test; serve stops any earlier
	 * instance before replacing it.
	 */
	static ScoreServer server;
	/**
	 * Activities in the order they were opened; the last entry is the screen on top.
	 */
	final List<Activity> stack = new ArrayList<Activity>();
	/**
	 * How many notifications earlier prints already reported, so print lists only those posted
	 * since.
	 */
	int notifications = 0;
	/**
	 * The last toast text printed, so a toast that stays the latest across several prints is
	 * printed once.
	 */
	String lastToast = null;

	/** Starts the server's stand-in on a free port and points the JVM's HTTP proxy at it. */
	static void serve(File folder) throws Exception {
		if (server != null) {
			server.stop();
		}
		// Port 0 lets the server take a free port, which port() then reports for the proxy
		// setting.
		server = new ScoreServer(folder, 0);
		// The http.proxyHost and http.proxyPort system properties send plain HTTP URL connections
		// through the given proxy, so the app's requests reach this server whatever host their
		// addresses name.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** True while another thread runs the app's code (the rate-us timer's count aside). */
	static boolean busy() {
		// Any frame of the app's package on a thread other than the caller's counts as running
		// work, for example a page load still inside doInBackground; SessionTimer frames are
		// excluded so its count alone never keeps settle waiting.
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : e.getValue()) {
				if (e.getKey() != Thread.currentThread() && f.getClassName().startsWith("com.live.ipl2015")
						&& !f.getClassName().equals(SessionTimer.class.getName())) {
					return true;
				}
			}
		}
		return false;
	}

	/** Lets the app's background work and main-thread messages finish, within a bound. */
	static void settle() throws InterruptedException {
		// Counts consecutive rounds in which the main looper is idle and no app thread is busy;
		// three in a row end the wait.
		int quiet = 0;
		// The 200-round bound caps the sleeping at 200 × 50 ms = 10 s even if work never stops; a
		// fetch that ends in round 5 followed by three quiet rounds ends the loop after round 8.
		for (int i = 0; i < 200 && quiet < 3; i++) {
			// Runs queued main-thread messages, such as an onPostExecute posted by a finished
			// background task.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
			// A single busy or non-idle round resets the count to zero.
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !busy() ? quiet + 1 : 0;
		}
	}

	/** Builds the activity or service that the app started last, as the system would. */
	static Activity follow(Activity current) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		// getNextStartedActivity consumes the intent, so each started activity is built once.
		Intent intent = shadowOf(app).getNextStartedActivity();
		Activity next = current;
		// An intent without a component, such as a mailto or market link, names no class to build
		// and is only printed.
		if (intent != null && intent.getComponent() == null) {
			System.out.println("intent leaving the app: " + intent.getAction() + " " + intent.getData());
		} else if (intent != null) {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup() takes the new activity through create, start and resume with the started
			// intent.
			next = Robolectric.buildActivity(cls, intent).setup().get();
		}
		Intent service;
		// Drains every started service; only iplwc is created and given one start command, the
		// rest are dropped.
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			if (service.getComponent().getClassName().equals(iplwc.class.getName())) {
				Robolectric.buildService(iplwc.class, service).create().startCommand(0, 1);
			}
		}
		return next;
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// A dismissed dialog no longer counts, so it stops catching taps and printing.
		return d != null && d.isShowing() ? d : null;
	}

	/**
	 * Views that are not visible are skipped with all their children.
	 */
	static void collect(View v, List<View> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		out.add(v);
		// AdapterView children are not walked because their rows are read through the adapter in
		// rows.
		if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	static List<View> views(View root) {
		List<View> out = new ArrayList<View>();
		collect(root, out);
		return out;
	}

	static List<String> texts(View root) {
		List<String> out = new ArrayList<String>();
		for (View v : views(root)) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
		}
		return out;
	}

	/** The texts of each row of a list or spinner. */
	static List<String> rows(AdapterView<?> list) {
		List<String> out = new ArrayList<String>();
		// Each row is built fresh with a null convertView and its texts joined by spaces, so a row
		// showing "CHE" and "MUM" reads "CHE MUM"; a list without adapter gives no rows.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.add(String.join(" ", texts(list.getAdapter().getView(i, null, list))));
		}
		return out;
	}

	static String describe(Activity a) {
		// Output starts with "== " and the simple class name, then one line per view in
		// depth-first order.
		StringBuilder sb = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
		for (View v : views(a.getWindow().getDecorView())) {
			if (v instanceof AdapterView) {
				String kind = v instanceof AbsSpinner ? "spinner" : "list";
				for (String row : rows((AdapterView<?>) v)) {
					sb.append(kind + " row: " + row + "\n");
				}
			} else if (v instanceof WebView) {
				ShadowWebView web = shadowOf((WebView) v);
				// HTML passed to loadDataWithBaseURL wins over a loaded URL, since the score
				// screens show fetched pages that way.
				if (web.getLastLoadDataWithBaseURL() != null) {
					sb.append("web page: " + web.getLastLoadDataWithBaseURL().data + "\n");
				} else if (web.getLastLoadedUrl() != null) {
					sb.append("web url: " + web.getLastLoadedUrl() + "\n");
				}
			} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				sb.append("text: " + ((TextView) v).getText() + "\n");
			}
		}
		Dialog d = dialog();
		// An AlertDialog's title and message come from its shadow; any showing dialog then also
		// gets its visible texts listed.
		if (d instanceof AlertDialog) {
			sb.append("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage() + "\n");
		}
		if (d != null) {
			sb.append("dialog: " + texts(d.getWindow().getDecorView()) + "\n");
		}
		return sb.toString();
	}

	void print(Activity a) {
		System.out.print(describe(a));
		String toast = ShadowToast.getTextOfLatestToast();
		// getTextOfLatestToast keeps returning the same text after later taps, so comparing with
		// lastToast prints it only once.
		if (toast != null && !toast.equals(lastToast)) {
			System.out.println("toast: " + toast);
			lastToast = toast;
		}
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Starts after the count already reported; Math.min keeps the range valid if the list
		// shrank, and with 3 reported and 5 posted it prints indices 3 and 4.
		for (Notification n : all.subList(Math.min(notifications, all.size()), all.size())) {
			System.out.println("notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		}
		notifications = all.size();
	}

	/** Taps the first thing on the screen at hand that shows the text; false when there is none. */
	static boolean tap(Activity a, String text) {
		// Matching order is dialog buttons, "link:" addresses, "Back", list and text views of the
		// front screen, then options menu titles.
		Dialog d = dialog();
		if (d instanceof AlertDialog) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
				if (((AlertDialog) d).getButton(which) != null && text.equals(((AlertDialog) d).getButton(which).getText().toString())) {
					return ((AlertDialog) d).getButton(which).performClick();
				}
			}
		}
		View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
		// "link:" followed by an address hands that address to the first WebView's client as if
		// the page link were followed; the result is what shouldOverrideUrlLoading returns.
		if (text.startsWith("link:")) {
			for (View v : views(root)) {
				if (v instanceof WebView) {
					return shadowOf((WebView) v).getWebViewClient().shouldOverrideUrlLoading((WebView) v, text.substring(5));
				}
			}
		}
		// Back with a dialog showing cancels the dialog and leaves the activity alone.
		if (text.equals("Back") && d != null) {
			d.cancel();
			return true;
		} else if (text.equals("Back")) {
			// The key event goes first so an onKeyDown override can act; onBackPressed runs only
			// if that did not already finish the activity.
			a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			if (!a.isFinishing()) {
				a.onBackPressed();
			}
			return true;
		}
		for (View v : views(root)) {
			if (v instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) v;
				// A row must match its whole joined text; a spinner just changes selection, a list
				// gets an item click with the position also used as id.
				int pos = rows(list).indexOf(text);
				if (pos >= 0 && list instanceof AbsSpinner) {
					list.setSelection(pos);
					return true;
				} else if (pos >= 0) {
					return ((ListView) list).performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
				}
			} else if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
				// Climbs from the matching text to the first clickable ancestor or one with a
				// listener, so a label inside a clickable layout taps the layout; with none, the
				// search moves on.
				for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
					if (c.hasOnClickListeners() || c.isClickable()) {
						return c.performClick();
					}
				}
			}
		}
		// A fresh menu is built on each call, and the first item whose title equals the text is
		// selected.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (text.equals(String.valueOf(item.getTitle()))) {
				a.onOptionsItemSelected(item);
				return true;
			}
		}
		return false;
	}

	/** Follows started activities, and goes back to the one below when the screen finishes. */
	Activity current() throws ClassNotFoundException {
		Activity a = stack.get(stack.size() - 1);
		// Any activity the screen started is pushed before finished ones are dropped.
		Activity next = follow(a);
		if (next != a) {
			stack.add(next);
		}
		// Walks from the top down and stops when one entry is left; with [Splash, Home] and the
		// splash finishing, the stack becomes [Home].
		for (int i = stack.size() - 1; i >= 0 && stack.size() > 1; i--) {
			if (stack.get(i).isFinishing()) {
				stack.remove(i);
			}
		}
		return stack.get(stack.size() - 1);
	}

	@Test
	public void run() throws Exception {
		String data = System.getProperty("app.data", "");
		// Without app.data, an empty temporary folder is served, so no address finds a file.
		serve(data.isEmpty() ? Files.createTempDirectory("score").toFile() : new File(data));
		stack.add(Robolectric.buildActivity(SplashActivity.class).setup().get());
		Activity splash = stack.get(0);
		print(splash);
		// Polls up to 60 times at 100 ms for the splash to start the next screen; current follows
		// that start itself, so the loop ends once the top differs from the splash.
		for (int i = 0; i < 60 && current() == splash; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		settle();
		print(current());
		String taps = System.getProperty("app.taps", "");
		// The split pattern escapes "|" because split takes a regex; an empty property gives no
		// taps rather than one empty tap.
		for (String text : taps.isEmpty() ? new String[0] : taps.split("\\|")) {
			System.out.println("-- tap: " + text);
			if (!tap(current(), text)) {
				System.out.println("nothing shows \"" + text + "\"");
			}
			// Follows a screen started by the tap before settle, so its load runs during the wait;
			// the second current picks up anything started meanwhile.
			current();
			settle();
			print(current());
		}
		server.stop();
	}
}
