/*
 * Drives the Splash activity under Robolectric through each launch path and checks which dialog,
 * toast or started activity follows. Each test chooses a path by presetting flags in SplashPrefs
 * before building the activity. With no "eula_displayed" the disclaimer shows, with no "1.0" the
 * update note shows, and with both set the app goes straight to the news fetched over http. setUp
 * points plain http at StandInServer, so the news text comes from stubs/news.htm.
 */
package music.free.search;

import static music.free.search.Host.click;
import static music.free.search.Host.idleFor;
import static music.free.search.Host.latestDialog;
import static music.free.search.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
	/**
	 * Tests commit flags here before building Splash, and read back what its dialogs stored.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws IOException {
		// Runs before every test because route() resets the proxy properties on each call but
		// starts the server only once. This also undoes the closed port that one test sets.
		StandInServer.route();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SplashPrefs", Context.MODE_PRIVATE);
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	private static String startedActivity(Splash splash) {
		// getNextStartedActivity removes the intent from the shadow's queue, so a second call
		// returns null.
		return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void firstLaunchAgreeingSavesTheChoiceAndStartsMainActivityASecondLater() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		AlertDialog disclaimer = latestDialog();
		assertTrue(message(disclaimer).contains("Disclaimer"));

		click(disclaimer, DialogInterface.BUTTON_POSITIVE);
		assertTrue(prefs.getBoolean("eula_displayed", false));
		// Nothing has started at 900 ms, but MainActivity has started by 1000 ms, so the delay
		// after agreeing lies in (900, 1000].
		idleFor(900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idleFor(100);
		assertEquals(MainActivity.class.getName(), startedActivity(splash));
		// So back in MainActivity leaves the app.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void firstLaunchDecliningFinishesSplash() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(splash.isFinishing());
		assertFalse(prefs.getBoolean("eula_displayed", false));
	}

	@Test
	public void newVersionShowsTheUpdateNoteOnceAndItsCloseFetchesTheNews() throws Exception {
		prefs.edit().putBoolean("eula_displayed", true).commit();
		Robolectric.buildActivity(Splash.class).setup();
		AlertDialog note = latestDialog();
		assertTrue(message(note).startsWith("Updates:"));
		// The version flag is already stored while the note is showing, before any click.
		assertTrue(prefs.getBoolean("1.0", false));

		click(note, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> latestDialog() != note);
		String news = new String(Files.readAllBytes(Paths.get("stubs/news.htm")), "UTF-8");
		assertEquals(news, message(latestDialog()));

		// Kept so the wait below can tell the second launch's dialog apart from this one.
		AlertDialog shown = latestDialog();
		// With "1.0" now set, the second launch skips the note and shows the news directly, so the
		// note appears only once.
		Robolectric.buildActivity(Splash.class).setup();
		waitFor(() -> latestDialog() != shown);
		assertEquals(news, message(latestDialog()));
	}

	@Test
	public void newsOkStartsMainActivity() throws Exception {
		prefs.edit().putBoolean("eula_displayed", true).putBoolean("1.0", true).commit();
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		waitFor(() -> latestDialog() != null);

		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		assertFalse(latestDialog().isShowing());
		idleFor(200);
		assertEquals(MainActivity.class.getName(), startedActivity(splash));
	}

	@Test
	public void unreachableNewsStartsMainActivityWithNoDialog() throws Exception {
		prefs.edit().putBoolean("eula_displayed", true).putBoolean("1.0", true).commit();
		int closedPort;
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closedPort));
		try {
			Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
			// Peeking leaves the intent queued for startedActivity below.
			waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
			assertEquals(MainActivity.class.getName(), startedActivity(splash));
			assertNull(latestDialog());
		} finally {
			// System properties are shared by the whole JVM, so the proxy is pointed back at the
			// server for later tests.
			StandInServer.route();
		}
	}

	@Test
	public void offlineShowsTheToastAndFinishesWithNoNewsNorMainActivity() throws InterruptedException {
		prefs.edit().putBoolean("eula_displayed", true).putBoolean("1.0", true).commit();
		Context context = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		assertEquals(context.getString(R.string.required_internet), ShadowToast.getTextOfLatestToast());
		assertTrue(splash.isFinishing());

		// The news task started before the check; once it is done, its result comes to nothing.
		CountDownLatch newsFetched = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this countdown runs only after the
		// news task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(newsFetched::countDown);
		newsFetched.await();
		// Gives anything the news task posted back to the main thread time to run before the test
		// asserts that nothing was shown.
		idleFor(300);
		assertNull(latestDialog());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
