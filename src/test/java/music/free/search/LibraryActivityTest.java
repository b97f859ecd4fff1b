/*
 * Checks LibraryActivity against files written into the app's MusicFree folder. openWith makes
 * one-byte songs, gives each a one-second length in ShadowMediaPlayer and opens the library
 * through MainActivity's button, while players collects every MediaPlayer the activity makes. With
 * the clock moved only by idleFor, a song ends exactly when a test moves the clock past its
 * second. The ringtone test puts MediaStoreHost under the media store's authority so the rows the
 * app inserts can be read back.
 */
package music.free.search;

import static music.free.search.Host.click;
import static music.free.search.Host.idleFor;
import static music.free.search.Host.latestDialog;
import static music.free.search.Host.openLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryActivityTest {
	/**
	 * Filled in creation order, so index 0 is the first player the library made.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();
	private final Context context = RuntimeEnvironment.getApplication();
	// External storage is not mounted in the host, so the library is the app's own folder.
	private final File songs = new File(context.getFilesDir(), "MusicFree");
	private LibraryActivity library;

	@Before
	public void setUp() {
		// The spinner turns for ever: its frames come only as the tests move the clock.
		ShadowChoreographer.setPaused(true);
		// Set before each test so players sees every MediaPlayer from the start.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/** Puts the songs in MusicFree, each a second long to the host's player, and opens the library. */
	private void openWith(String... names) throws IOException {
		songs.mkdirs();
		for (String name : names) {
			File song = new File(songs, name);
			// One byte makes the file exist; the host's player takes its length from the media
			// info below.
			Files.write(song.toPath(), new byte[] {1});
			// MediaInfo(1000, 0) is a 1000 ms duration with no preparation delay, so a song starts
			// at once and ends after one second of clock.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		library = openLibrary();
	}

	private String name(int position) {
		// Items print as the name, " ### ", then more; only the part before the separator is kept.
		return String.valueOf(library.getListView().getItemAtPosition(position)).split(" ### ")[0];
	}

	private void pick(int position) {
		library.getListView().performItemClick(null, position, position);
		// 50 ms lets the prepared callback and other posted work run.
		idleFor(50);
	}

	private String title() {
		return ((TextView) library.findViewById(R.id.textView_play_dialog_thetitle)).getText().toString();
	}

	private NotificationManager notifications() {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@Test
	public void listsTheDownloadedSongsByName() throws IOException {
		openWith("first.mp3", "second.mp3");
		assertEquals(2, library.getListAdapter().getCount());
		// The row is asked for directly; its text must match the item's name part.
		View row = library.getListAdapter().getView(1, null, library.getListView());
		assertEquals(name(1), ((TextView) row.findViewById(R.id.textView_library_song_name)).getText().toString());
		// The listing order isn't fixed, so this checks that first.mp3 sits at exactly one of the
		// two positions.
		assertTrue(name(0).equals("first.mp3") ^ name(1).equals("first.mp3"));
		assertFalse(library.isFinishing());
	}

	@Test
	public void noFolderOrAnEmptyOneShowsTheToastAndFinishes() {
		library = openLibrary();
		assertEquals("no songs downloaded", ShadowToast.getTextOfLatestToast());
		assertTrue(library.isFinishing());

		// Cleared so the second assertion can't pass on the first toast.
		ShadowToast.reset();
		songs.mkdirs();
		library = openLibrary();
		assertEquals("no songs downloaded", ShadowToast.getTextOfLatestToast());
		assertTrue(library.isFinishing());
	}

	@Test
	public void tappingASongPlaysItNotifiesAndThenPlaysTheNext() throws IOException {
		openWith("first.mp3", "second.mp3");
		pick(0);
		assertEquals(View.VISIBLE, library.findViewById(R.id.LinearLayout_PlayDialog).getVisibility());
		assertEquals(name(0), title());
		assertTrue(players.get(0).isPlaying());
		assertEquals("Playing " + name(0), shadowOf(notifications()).getNotification(1337).tickerText.toString());

		// The one-second song ends here, and the library makes a second player for the next song.
		idleFor(1000);
		assertEquals(name(1), title());
		assertEquals(2, players.size());
		// Another 50 ms lets the second player get prepared and start.
		idleFor(50);
		assertTrue(players.get(1).isPlaying());
	}

	@Test
	public void pauseResumesAndCloseStopsAndClearsTheNotification() throws IOException {
		openWith("first.mp3");
		pick(0);
		Button pause = (Button) library.findViewById(R.id.button_play_dialog_pause);
		pause.performClick();
		assertEquals("resume", pause.getText().toString());
		assertFalse(players.get(0).isPlaying());
		pause.performClick();
		assertEquals(context.getString(R.string.pause), pause.getText().toString());
		assertTrue(players.get(0).isPlaying());

		library.findViewById(R.id.button_play_dialog_close).performClick();
		assertEquals(View.GONE, library.findViewById(R.id.LinearLayout_PlayDialog).getVisibility());
		// END is the state a player reaches after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertNull(shadowOf(notifications()).getNotification(1337));
	}

	@Test
	public void playAllPlaysFromTheFirstSongToTheLastThenStops() throws IOException {
		openWith("first.mp3", "second.mp3");
		pick(1);
		Button playAll = (Button) library.findViewById(R.id.button_play_dialog_play_all);
		// Play all starts over from position 0 though position 1 was picked, and turns yellow
		// while it runs.
		playAll.performClick();
		idleFor(50);
		assertEquals(name(0), title());
		assertEquals(Color.YELLOW, playAll.getCurrentTextColor());

		idleFor(1000);
		assertEquals(name(1), title());
		// After the last song a third player exists but never plays, and the button turns white
		// again.
		idleFor(1100);
		assertEquals(3, players.size());
		assertFalse(players.get(2).isPlaying());
		assertEquals(Color.WHITE, playAll.getCurrentTextColor());
	}

	/** The device's media store: the host's own refuses a file's path (_data), which the app sets. */
	public static class MediaStoreHost extends ContentProvider {
		/**
		 * Insertion order gives each row its id: the n-th insert returns id n.
		 */
		final List<ContentValues> rows = new ArrayList<>();

		@Override public boolean onCreate() { return true; }

		@Override public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override public String getType(Uri uri) {
			// Ids start at 1, so id 2 reads rows.get(1).
			return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
		}

		@Override public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) { return null; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
	}

	@Test
	public void setButtonsAskForASongThenSetItAsRingtoneNotificationOrAlarm() throws IOException {
		// Registered under MediaStore.AUTHORITY so the app's inserts land in rows.
		MediaStoreHost media = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		openWith("first.mp3");
		int[] buttons = {R.id.button_set_ringtone, R.id.button_set_notification, R.id.button_set_alarm};
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
		int[] toasts = {R.string.ringtone_set, R.string.notification_set, R.string.alarm_set};
		// With no song picked, each button only toasts and inserts nothing, which keeps the row
		// indexes below in step with the buttons.
		for (int button : buttons) {
			ShadowToast.reset();
			library.findViewById(button).performClick();
			assertEquals(context.getString(R.string.select_song_first), ShadowToast.getTextOfLatestToast());
		}

		pick(0);
		for (int i = 0; i < buttons.length; i++) {
			ShadowToast.reset();
			library.findViewById(buttons[i]).performClick();
			assertTrue(shadowOf(latestDialog()).getMessage().toString().startsWith("Set " + name(0) + " as "));
			click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
			assertEquals(context.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
			// Button i made the i-th insert, so row i holds the song's path.
			assertEquals(new File(songs, "first.mp3").getPath(), media.rows.get(i).getAsString(MediaStore.MediaColumns.DATA));
			// The default is the URI insert returned, whose id is i + 1 as MediaStoreHost counts
			// from 1.
			assertEquals(ContentUris.withAppendedId(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, i + 1),
					RingtoneManager.getActualDefaultRingtoneUri(context, types[i]));
		}
	}

	@Test
	public void backOrDestroyStopsPlaybackAndClearsTheNotification() throws IOException {
		openWith("first.mp3");
		pick(0);
		// Back must stop and release the player, clear notification 1337 and finish.
		library.onBackPressed();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
		assertNull(shadowOf(notifications()).getNotification(1337));
		assertTrue(library.isFinishing());

		// Built with no intent; its pick makes the second player, players.get(1).
		ActivityController<LibraryActivity> rotated = Robolectric.buildActivity(LibraryActivity.class).setup();
		library = rotated.get();
		pick(0);
		// Going through pause and stop to destroy must leave that player ended as well.
		rotated.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
		assertNull(shadowOf(notifications()).getNotification(1337));
	}
}
