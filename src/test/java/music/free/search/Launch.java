/*
 * Prints, asserting nothing, what the launcher screen shows: after StandInServer.route(), the
 * launcher intent comes from the package manager, its class is built through Robolectric, and the
 * splash title, subtitle and any showing dialog's message go to standard output.
 */
package music.free.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric: the stand-in server runs, the manifest's launcher
 * intent starts its activity, and what the screen shows is printed. Run it as the README says;
 * the test run leaves it out, as its name is not a test's.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		StandInServer.route();
		Context context = RuntimeEnvironment.getApplication();
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Loading the class by name keeps the launcher screen out of the code; asSubclass throws
		// if it is not an Activity.
		Class<? extends Activity> screen = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();

		System.out.println("screen:   " + screen.getSimpleName());
		System.out.println("title:    " + ((TextView) activity.findViewById(R.id.textView_splash_title)).getText());
		System.out.println("subtitle: " + ((TextView) activity.findViewById(R.id.textView_splash_subtitle)).getText());
		AlertDialog dialog = Host.latestDialog();
		// Null when no AlertDialog has been made yet.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:   " + shadowOf(dialog).getMessage());
		}
	}
}
