/*
 * Drives MainActivity the way a user does after StandInServer.route(): search fills the list, a
 * tap plays through a ShadowMediaPlayer, and the panel's buttons pause, close, seek and download.
 * The assertions rely on the piano search giving three tracks with ids 101 to 103, the first
 * downloadable and the second not, and the night search giving a long track without artwork.
 * players collects every MediaPlayer in creation order, and time moves only through idleFor and
 * waitFor.
 */
package music.free.search;

import static music.free.search.Host.idleFor;
import static music.free.search.Host.startMain;
import static music.free.search.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final List<MediaPlayer> players = new ArrayList<>();
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws IOException {
		StandInServer.route();
		// The spinner turns for ever: its frames come only as the tests move the clock.
		ShadowChoreographer.setPaused(true);
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		// Each stream URL is made a 10000 ms media, so 5 s of play is 50 on the progress bar.
		for (int id = 101; id <= 103; id++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.soundcloud.com/tracks/" + id + "/stream"),
					new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
		controller = startMain();
		main = controller.get();
	}

	private ListAdapter search(String words) throws InterruptedException {
		// Each search installs a new adapter, so waiting for the reference to change tells when
		// results have arrived.
		ListAdapter shown = main.getListAdapter();
		((EditText) main.findViewById(R.id.editText_main_search)).setText(words);
		main.findViewById(R.id.button_main_search).performClick();
		waitFor(() -> main.getListAdapter() != shown);
		return main.getListAdapter();
	}

	private void pick(int position) {
		main.getListView().performItemClick(null, position, position);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void searchListsTheMatchingTracks() throws Exception {
		ListAdapter tracks = search("piano");
		assertEquals(3, tracks.getCount());

		View waltz = tracks.getView(0, null, main.getListView());
		// Uploaded at 12:58 UTC, a 24-hour time.
		String age = MainArrayAdapter.convertMillis(System.currentTimeMillis() - Instant.parse("2013-03-23T12:58:27Z").toEpochMilli());
		// The age is worked out as the row does it, and the seconds part is cut from both sides
		// since it can tick over between the two.
		assertEquals(("Morning Piano Waltz\n" + age + " ago").replaceAll("\\d+ seconds", ""),
				text(waltz, R.id.textView_main_song_name).replaceAll("\\d+ seconds", ""));
		assertEquals("Classical", text(waltz, R.id.textView_genere));
		assertEquals("3m 5s", text(waltz, R.id.textView_duration));
		assertEquals("42", text(waltz, R.id.textView_downloads_count));
		assertEquals("7", text(waltz, R.id.textView_favorites_count));
		assertEquals(View.VISIBLE, waltz.findViewById(R.id.imageView_downloadcount).getVisibility());
		// The artwork loads in the background; the wait below ends once the real image, 30 high,
		// has replaced the placeholder.
		ImageView artwork = (ImageView) waltz.findViewById(R.id.imageView_artwork);
		// artwork.png is 40 x 30; the placeholder music_icon is square.
		waitFor(() -> ((BitmapDrawable) artwork.getDrawable()).getBitmap().getHeight() == 30);

		View sketch = tracks.getView(1, null, main.getListView());
		assertEquals(View.GONE, sketch.findViewById(R.id.textView_downloads_count).getVisibility());
		assertEquals(View.GONE, sketch.findViewById(R.id.imageView_downloadcount).getVisibility());
		assertEquals(" ", text(sketch, R.id.textView_genere));

		// The waltz's row handed on to a track with no artwork, over an hour long.
		View night = search("night").getView(0, waltz, main.getListView());
		// Passing waltz as the recycled row checks that its duration is rewritten and that its
		// ImageView, still held in artwork, goes back to the placeholder.
		assertEquals("62m 5s", text(night, R.id.textView_duration));
		assertEquals(R.drawable.music_icon, shadowOf(artwork.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void tappingAStreamableTrackPlaysItAndTheProgressBarFollowsAndSeeks() throws Exception {
		search("piano");
		pick(0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.LinearLayout_PlayDialog).getVisibility());
		assertEquals("Morning Piano Waltz", ((TextView) main.findViewById(R.id.textView_play_dialog_thetitle)).getText().toString());
		idleFor(50);
		MediaPlayer player = players.get(0);
		assertTrue(player.isPlaying());

		SeekBar progress = (SeekBar) main.findViewById(R.id.songProgressBar);
		idleFor(5000);
		// 5000 ms of 10000 is 50%.
		assertEquals(50, progress.getProgress());

		// Paused, so the position stays where the seek puts it, whichever frame lets the seek through.
		main.findViewById(R.id.button_play_dialog_pause).performClick();
		SeekBar.OnSeekBarChangeListener listener = shadowOf(progress).getOnSeekBarChangeListener();
		// Calling the listener directly acts out a drag: start removes the progress loop, stop
		// seeks and reposts it.
		listener.onStartTrackingTouch(progress);
		progress.setProgress(80);
		listener.onStopTrackingTouch(progress);
		idleFor(50);
		// 80% of 10000 ms is 8000 ms.
		assertEquals(8000, player.getCurrentPosition());
		progress.setProgress(0);
		idleFor(100);
		// The reposted loop reads the paused position back, overwriting the 0 with 80.
		assertEquals(80, progress.getProgress());

		SeekBar volume = (SeekBar) main.findViewById(R.id.seekBar_play_volume);
		volume.setProgress(3);
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The volume bar's listener writes its progress straight into the music stream.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void pauseResumesAndCloseStopsThePlayer() throws Exception {
		search("piano");
		pick(0);
		idleFor(50);
		MediaPlayer player = players.get(0);
		Button pause = (Button) main.findViewById(R.id.button_play_dialog_pause);

		pause.performClick();
		assertEquals("resume", pause.getText().toString());
		assertFalse(player.isPlaying());
		pause.performClick();
		assertEquals(main.getString(R.string.pause), pause.getText().toString());
		assertTrue(player.isPlaying());

		main.findViewById(R.id.button_play_dialog_close).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.LinearLayout_PlayDialog).getVisibility());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

		// A second pick makes players.get(1); destroying the activity must end it too.
		pick(0);
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(1)).getState());
	}

	@Test
	public void downloadSavesThePlayingTrackInTheLibraryFolder() throws Exception {
		search("piano");
		pick(1);
		// Track 1 is not downloadable, so its panel hides the button.
		assertEquals(View.GONE, main.findViewById(R.id.button_play_dialog_download).getVisibility());

		pick(0);
		main.findViewById(R.id.button_play_dialog_download).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.button_play_dialog_download).getVisibility());
		// External storage is not mounted in the host, so the file lands under the app's files
		// directory.
		File saved = new File(main.getFilesDir(), "MusicFree/Morning Piano Waltz.mp3");
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Saved"));
		// The saved bytes must equal stubs/audio/101.mp3, byte for byte.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/audio/101.mp3")), Files.readAllBytes(saved.toPath())));
	}

	@Test
	public void libraryButtonOpensTheLibrary() {
		main.findViewById(R.id.button_library).performClick();
		assertEquals(LibraryActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void convertMillisSplitsTheTimeIntoItsParts() {
		// 90061000 ms is 1 day, 1 hour, 1 minute and 1 second.
		assertEquals("1 day(s) ,1 hour(s) ,1 min(s) ,1 seconds", MainArrayAdapter.convertMillis(90061000L));
		// 31 days give 1 month and 1 day, so a month counts 30 days, and zero parts are dropped.
		assertEquals("1 month(s) ,1 day(s) ,", MainArrayAdapter.convertMillis(31L * 24 * 3600 * 1000));
		// 423 days give 1 year, 2 months and 3 days, so a year counts 360 days.
		assertEquals("1 year(s) ,2 month(s) ,3 day(s) ,4 hour(s) ,", MainArrayAdapter.convertMillis(((360L + 63) * 24 + 4) * 3600 * 1000));
		// A negative span gives an empty string.
		assertEquals("", MainArrayAdapter.convertMillis(-5));
	}

	@Test
	public void utilitiesConvertTimesAndProgress() {
		// 3725000 ms is 1 h 2 min 5 s; minutes aren't padded, seconds are.
		assertEquals("1:2:05", Utilities.milliSecondsToTimer(3725000));
		assertEquals("2:05", Utilities.milliSecondsToTimer(125000));
		// 30500 of 120000 is 25.4%, cut to 25.
		assertEquals(25, Utilities.getProgressPercentage(30500, 120000));
		// 50% of 125500 is 62750 ms, which comes back as 62000, whole seconds only.
		assertEquals(62000, Utilities.progressToTimer(50, 125500));
	}
}
