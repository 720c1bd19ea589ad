package com.live.ipl2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets the score server's stand-in on a free port, serving a fresh folder that the test
 * fills at the paths of the app's own addresses.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	static final com.google.ads.a.a A = com.google.ads.b.a.a;
	File root;

	@Before
	public void serve() throws Exception {
		root = Files.createTempDirectory("served").toFile();
		AppHost.serve(root);
		choiceActivity.adShown = false;
	}

	@After
	public void stopServing() {
		AppHost.server.stop();
	}

	/** Serves body at the path of the given address. */
	void put(String address, String body) throws Exception {
		File file = new File(root, new URL(address).getPath());
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), body.getBytes("UTF-8"));
	}

	/** The address the app builds from a template for the given series. */
	static String forSeries(String template, String key) {
		return template.replace(A.t(), key);
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) throws Exception {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		AppHost.settle();
		return activity;
	}

	<T extends Activity> T start(Class<T> cls) throws Exception {
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String page(Activity a, int id) {
		WebView view = (WebView) a.findViewById(id);
		return shadowOf(view).getLastLoadDataWithBaseURL() == null ? null : shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	static void offline() {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}
