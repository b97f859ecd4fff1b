/*
 * Gives the Robolectric tests one place to drive time and navigation: waitFor and idleFor advance
 * the main looper, click and latestDialog work the newest AlertDialog, and startMain and
 * openLibrary follow the path from Splash through the disclaimer to MainActivity and
 * LibraryActivity using the intents those activities actually started.
 */
package music.free.search;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** How the tests move the app along: its background work, its timers and its way between screens. */
final class Host {

	/** Lets the main looper run, its clock moving with real time, until done holds (10 s at most). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; !done.getAsBoolean(); i++) {
			// 500 rounds of at least 20 ms each make the 10 s limit.
			assertTrue("timed out", i < 500);
			Thread.sleep(20);
			// The real sleep gives background threads time to finish, and idleFor then runs what
			// they posted to the main looper.
			idleFor(20);
		}
	}

	static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Clicks a dialog's button; the dialog hands the click on through the main looper, after a frame. */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idleFor(50);
	}

	static AlertDialog latestDialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** MainActivity as Splash starts it on a first launch, once the disclaimer is agreed to. */
	static ActivityController<MainActivity> startMain() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
		// The clock moves a second before the started intent is read, letting Splash's posted work
		// run.
		idleFor(1000);
		Intent intent = shadowOf(splash).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/** LibraryActivity as MainActivity's library button opens it. */
	static LibraryActivity openLibrary() {
		MainActivity main = startMain().get();
		main.findViewById(R.id.button_library).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(LibraryActivity.class, intent).setup().get();
	}
}
