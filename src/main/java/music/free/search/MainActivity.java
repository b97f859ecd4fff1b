/*
 * Runs the search screen. A click starts SearchTracks off the main thread, and its result becomes
 * the list adapter. A tap on a streamable row is stored in track and opens the panel through
 * show_play_dialog, whose buttons pause, close or start DownloadTrack. Only one MediaPlayer lives
 * in player at a time, so stop_player runs before each new one and in onDestroy, while
 * updateProgress, posted on handler, keeps songProgressBar in step with it.
 */
package music.free.search;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import de.voidplus.soundcloud.SoundCloud;
import de.voidplus.soundcloud.Track;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Searches SoundCloud and lists the tracks through MainArrayAdapter. A streamable track plays in
 * the play panel, a downloadable one can be saved into the MusicFree folder that LibraryActivity
 * reads, and the library button opens LibraryActivity.
 */
public class MainActivity extends ListActivity {

/**
 * Points at the activity itself so anonymous listeners, where this is the listener, can pass a
 * Context.
 */
private MainActivity mContext;

private EditText editText_main_search;
private Button button_main_search, button_library, button_play_dialog_pause, button_play_dialog_close, button_play_dialog_download;
private TextView textView_play_dialog_thetitle;
private LinearLayout LinearLayout_PlayDialog;
private ImageView imageView_play_dialog_ajax;
private SeekBar songProgressBar, seekBar_play_volume;
private AudioManager audioManager;
private MediaPlayer player;
private Track track;
/**
 * Built on the main thread, so every post, updateProgress included, runs there beside the views.
 */
private Handler handler = new Handler();

/**
 * Moves songProgressBar with playback, every 100 ms until the player is released.
 */
private Runnable updateProgress = new Runnable() {
	public void run() {
		try {
			// The bar holds a percentage: 30500 ms of 120000 gives 25, as the tests expect.
			songProgressBar.setProgress(Utilities.getProgressPercentage(player.getCurrentPosition(), player.getDuration()));
			// The repost comes after both player reads, so the loop ends at the first exception
			// instead of spinning on a dead player.
			handler.postDelayed(this, 100);
		} catch (Exception e) {
			Log.e("EXCEPTION", "---- no player -----");
		}
	}
};

@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// Window features must be requested before setContentView, which is why these two calls come
	// first.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

	setContentView(R.layout.activity_main);
	mContext=MainActivity.this;
	// Hardware volume keys then change the music stream, the same one seekBar_play_volume and the
	// player use.
	mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);

	editText_main_search = (EditText)findViewById(R.id.editText_main_search);
	button_main_search = (Button)findViewById(R.id.button_main_search);
	button_library = (Button)findViewById(R.id.button_library);
	songProgressBar = (SeekBar)findViewById(R.id.songProgressBar);
	/*play dialog controls/buttons*/
	LinearLayout_PlayDialog = (LinearLayout)findViewById(R.id.LinearLayout_PlayDialog);
	button_play_dialog_pause = (Button)findViewById(R.id.button_play_dialog_pause);
	button_play_dialog_close = (Button)findViewById(R.id.button_play_dialog_close);
	button_play_dialog_download = (Button)findViewById(R.id.button_play_dialog_download);
	textView_play_dialog_thetitle = (TextView)findViewById(R.id.textView_play_dialog_thetitle);
	imageView_play_dialog_ajax = (ImageView)findViewById(R.id.imageView_play_dialog_ajax);
	seekBar_play_volume = (SeekBar)findViewById(R.id.seekBar_play_volume);

	// The player panel stays hidden until a track is picked.
	LinearLayout_PlayDialog.setVisibility(View.GONE);

	button_main_search.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// An AsyncTask runs only once, so each click makes a new SearchTracks.
			new SearchTracks().execute(editText_main_search.getText().toString());
		}
	});

	button_library.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			startActivity(new Intent(mContext, LibraryActivity.class));
		}
	});

	getListView().setOnItemClickListener(new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast holds because the adapter is built from the Track list SearchTracks
			// returns.
			Track picked = (Track) getListView().getItemAtPosition(position);
			// MainArrayAdapter leaves the rows of tracks that can't be streamed empty.
			if (picked.isStreamable()) {
				track = picked;
				show_play_dialog();
			}
		}
	});

	audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	// With the stream's own maximum as the bar's maximum, a progress value is a volume index as it
	// stands.
	seekBar_play_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
	seekBar_play_volume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Flags 0 changes the volume without showing the system volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
		}
	});

	songProgressBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
			try {
				// progressToTimer turns the percentage back into milliseconds; 50 of a 125500 ms
				// track gives 62000, whole seconds.
				player.seekTo(Utilities.progressToTimer(seekBar.getProgress(), player.getDuration()));
				// Restarts the loop that onStartTrackingTouch removed.
				handler.post(updateProgress);
			} catch (Exception e) {
				Log.e("EXCEPTION", "---- can't seek -----");
			}
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
			// The bar stops following playback while it is dragged.
			handler.removeCallbacks(updateProgress);
		}

		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}
	});

	button_play_dialog_pause.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			try{
				// Before any track is picked player is null, and the exception is only logged.
				if(player.isPlaying()){
					player.pause();
					button_play_dialog_pause.setText("resume");
					imageView_play_dialog_ajax.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotate));
				}else{
					player.start();
					button_play_dialog_pause.setText(getText(R.string.pause));
					imageView_play_dialog_ajax.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotate_accelerated));
				}
			}catch(Exception e){
				Log.e("EXCEPTION", "---- can't pause -----");
			}
		}
	});

	button_play_dialog_close.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			stop_player();
			LinearLayout_PlayDialog.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_down));
			LinearLayout_PlayDialog.setVisibility(View.GONE);
		}
	});

	button_play_dialog_download.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			// Uses track, the last row picked, which is also the one the panel shows.
			new DownloadTrack().execute(track);
		}
	});
}

/**
 * Shows the panel for the picked track and plays its stream in a new player.
 */
private void show_play_dialog(){
	// Ends the previous player first so two streams never overlap and the old progress loop stops.
	stop_player();
	button_play_dialog_pause.setText(getText(R.string.pause));
	textView_play_dialog_thetitle.setText(track.getTitle());
	// Only tracks that their authors allow to be downloaded get the download button.
	button_play_dialog_download.setVisibility(track.isDownloadable() ? View.VISIBLE : View.GONE);
	songProgressBar.setProgress(0);
	// Setting the bar fires its listener, which writes the same volume back, so the bar starts at
	// the current level.
	seekBar_play_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

	LinearLayout_PlayDialog.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_up));
	LinearLayout_PlayDialog.setVisibility(View.VISIBLE);
	imageView_play_dialog_ajax.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate));

	// A released player can't be reused, so each pick makes a fresh one.
	player = new MediaPlayer();
	player.setAudioStreamType(AudioManager.STREAM_MUSIC);
	player.setOnPreparedListener(new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mp.start();
			imageView_play_dialog_ajax.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotate_accelerated));
			// The loop starts only once prepared, when getDuration has a value to divide by.
			handler.post(updateProgress);
		}
	});
	try {
		player.setDataSource(track.getStreamUrl());
		// prepareAsync returns at once and onPrepared runs later on the main thread, so the UI
		// stays free while the stream buffers.
		player.prepareAsync();
	} catch (Exception e) {
		// If the source can't be set, the panel stays open with a toast and nothing plays.
		Toast.makeText(mContext, getText(R.string.notavailable), Toast.LENGTH_SHORT).show();
	}
}

private void stop_player(){
	// Removed first so updateProgress doesn't read a player mid-release.
	handler.removeCallbacks(updateProgress);
	try{
		// stop throws when player is null or in a state where stopping isn't allowed; the catch
		// then still releases a real player.
		player.stop();
		player.release();
	}catch(Exception e){
		if (player != null) player.release();
		Log.e("EXCEPTION", "---- can't stop -----");
	}
}

@Override
protected void onDestroy() {
	stop_player();
	super.onDestroy();
}

private class SearchTracks extends AsyncTask<String, Integer, ArrayList<Track>> {
	@Override
	protected ArrayList<Track> doInBackground(String... words) {
		// Only the first word string is searched; the call runs off the main thread.
		return new SoundCloud().findTrack(words[0]);
	}

	@Override
	protected void onPostExecute(ArrayList<Track> tracks) {
		// Runs on the main thread and replaces the whole adapter, which the tests wait on.
		setListAdapter(new MainArrayAdapter(mContext, tracks));
	}
}

/**
 * Saves the track's file, named after it, in the MusicFree folder, the one LibraryActivity reads:
 * on external storage when it is mounted, else in the app's files directory.
 */
private class DownloadTrack extends AsyncTask<Track, Integer, File> {
	@Override
	protected void onPreExecute() {
		Toast.makeText(mContext, getText(R.string.downloading), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected File doInBackground(Track... tracks) {
		File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? new File(Environment.getExternalStorageDirectory(), "MusicFree")
				: new File(getFilesDir(), "MusicFree");
		dir.mkdirs();
		// The title is the file name, so a second download of the same title overwrites the first.
		File file = new File(dir, tracks[0].getTitle() + ".mp3");
		try (InputStream in = new URL(tracks[0].getDownloadUrl()).openStream();
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
			return file;
		} catch (IOException e) {
			// A partial file is removed so the library won't list it, and null tells onPostExecute
			// to report failure.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		Toast.makeText(mContext, file == null ? getText(R.string.notavailable) : "Saved " + file.getName() + " in the library", Toast.LENGTH_LONG).show();
	}
}
}
