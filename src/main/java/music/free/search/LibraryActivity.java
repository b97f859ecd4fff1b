/*
 * Lists the files in a MusicFree folder and plays a tapped one through a MediaPlayer in a slide-up
 * panel. It can also register the picked file as the default ringtone, notification or alarm
 * sound. onCreate scans external storage, or the app's private files directory when that is not
 * mounted, and builds rows of the form "name ### path". A row click and playSong both split a row,
 * set song_name and download_mp3_link, drop the old player and call show_play_dialog, which builds
 * a new player and rewires every panel control. A single status notification with a fixed id is
 * posted once the player is prepared and is removed by clearNotification.
 */
package music.free.search;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LibraryActivity extends ListActivity {

/**
 * Set to this in onCreate and used as the Context inside the anonymous listeners.
 */
private LibraryActivity mContext;	

private Button button_play_dialog_pause, button_play_dialog_close, button_play_dialog_play_all, button_set_ringtone, button_set_notification, button_set_alarm;
private TextView textView_play_dialog_thetitle;
private LinearLayout LinearLayout_PlayDialog;

private ImageView imageView_play_dialog_ajax;

/**
 * Replaced on each show_play_dialog call and null until the first song is picked, which is why
 * every stop and release sits inside a try.
 */
private MediaPlayer player;
private ArrayList<String> array_list_songs;
/**
 * Local file path of the picked song, not a link; it stays empty until a song is picked, and the
 * three set buttons test for that before opening their dialog.
 */
private String download_mp3_link="";
private LibraryArrayAdapter adapter;
/**
 * Row of the song now playing; the completion listener adds one to it and resets it to 0 after the
 * last row.
 */
private int currentListItemIndex=0;
/**
 * Set by play-all and cleared on close or at the end of the list, in step with the play-all text
 * turning yellow or white.
 */
private boolean playAllEnabled=false;
/**
 * Name part of the picked row, used as the panel title, in the notification text and as MediaStore
 * title and artist.
 */
private String song_name;
private SeekBar seekBar_play_volume;
private ListView list;
/**
 * Fetched in show_play_dialog; the volume bar writes to the music stream through it.
 */
private AudioManager audioManager;
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	// Window features must be requested before setContentView, or requestWindowFeature throws.
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
	setContentView(R.layout.activity_library);

	list = getListView();
	mContext=LibraryActivity.this;
	// Hardware volume keys then change the music stream while this screen is in front.
	mContext.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	/*play dialog controls/buttons*/
	LinearLayout_PlayDialog = (LinearLayout)findViewById(R.id.LinearLayout_PlayDialog);
	button_play_dialog_pause = (Button)findViewById(R.id.button_play_dialog_pause);
	button_play_dialog_close = (Button)findViewById(R.id.button_play_dialog_close);
	button_play_dialog_play_all = (Button)findViewById(R.id.button_play_dialog_play_all);

	textView_play_dialog_thetitle = (TextView)findViewById(R.id.textView_play_dialog_thetitle);
	imageView_play_dialog_ajax = (ImageView)findViewById(R.id.imageView_play_dialog_ajax);
	seekBar_play_volume=(SeekBar)findViewById(R.id.seekBar_play_volume);

	button_set_alarm=(Button)findViewById(R.id.button_set_alarm);
	button_set_ringtone=(Button)findViewById(R.id.button_set_ringtone);
	button_set_notification=(Button)findViewById(R.id.button_set_notification);
	register_set_buttons();
 
	// The panel stays hidden until a song is picked; show_play_dialog slides it in.
	LinearLayout_PlayDialog.setVisibility(View.GONE);


	list.setOnItemClickListener(new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Stored so the completion listener continues from the tapped row.
			currentListItemIndex=position;

			// list entries are stored as "name ### path"
			Object o = getListView().getItemAtPosition(position);
			// Example: "a.mp3 ### <root>/MusicFree/a.mp3" gives the name a.mp3 and the path
			// <root>/MusicFree/a.mp3.
			String itemData[] = String.valueOf(o).split(" ### ");

			song_name=itemData[0];
			String file_path=itemData[1];
			download_mp3_link=file_path;

			try{
				// The old player is stopped and released before show_play_dialog creates a new
				// one. On the first pick the player is still null, so this throws and is only
				// logged; a player that failed can't stop, and is released in the catch.
				player.stop();
				player.release();
			}catch(Exception e){
				if (player != null) player.release();
				Log.e("Exception", "line -> "+ String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()) );
			}
			// Reads song_name and download_mp3_link, so they must be assigned above first.
			show_play_dialog();
		}
	});

	array_list_songs = new ArrayList<String>();

	File root = Environment.getExternalStorageDirectory();
	String state;
	File dir2;
	state = Environment.getExternalStorageState();
	// Without mounted external storage the folder is looked for under the app's private files
	// directory instead.
	if (!Environment.MEDIA_MOUNTED.equals(state)) {
	    dir2 = new File(mContext.getFilesDir()+"/"+"/MusicFree");
	} else {
		dir2 = new File(root.getAbsolutePath()+"/MusicFree");
	}

	
	File f = new File(dir2.getPath());
	// A missing folder, or one that listFiles can't read (null) or that is empty, shows a toast
	// and closes the screen.
	if (!f.exists()) {
		Toast.makeText(mContext, "no songs downloaded", Toast.LENGTH_LONG).show();
		finish();
	}else{
		Log.e("* f *", f.getPath()+"");
		File fid[] = f.listFiles();
		if (fid == null || fid.length < 1) {
			Toast.makeText(mContext, "no songs downloaded", Toast.LENGTH_LONG).show();
			finish();
		}else{


			// Every entry in the folder is listed, subfolders included, in whatever order
			// listFiles returns.
			for (File fileid_library : fid) {
				String file_path = fileid_library.getPath();
				String file_name = fileid_library.getName();
				array_list_songs.add(file_name +" ### "+ file_path);
			}
			

		}

		// The list is empty here only on the paths that already called finish, so the adapter is
		// skipped there.
		if (!array_list_songs.isEmpty()) {
			 adapter = new LibraryArrayAdapter(mContext, array_list_songs);
			 setListAdapter(adapter);
		}


	}

}

/**
 * Builds a fresh player for download_mp3_link and re-registers every panel listener on each call,
 * so each handler uses the current player; callers release the previous player first.
 */
private void show_play_dialog(){
	// Reset because pausing the previous player may have left the button reading resume.
	button_play_dialog_pause.setText("pause");
	player = new MediaPlayer();

 	Animation slideup_anim = AnimationUtils.loadAnimation(this, R.anim.slide_up);
 	LinearLayout_PlayDialog.startAnimation(slideup_anim);

 	LinearLayout_PlayDialog.setVisibility(View.VISIBLE);


 	audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
 	// The bar's range equals the stream's volume steps, so progress goes to setStreamVolume
 	// unchanged; flag 0 shows no system volume UI.
 	seekBar_play_volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)); 
 	seekBar_play_volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
 	seekBar_play_volume.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
         
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
         
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
            	audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }
        });


   	Animation rotate_anim = AnimationUtils.loadAnimation(this, R.anim.rotate);
   	imageView_play_dialog_ajax.startAnimation(rotate_anim);

		 // onFinish runs once, 8000 ms after start: it switches to the accelerated spin if
		 // playback has begun, otherwise it restarts the plain rotation.
		 new CountDownTimer(8000, 8000) {
	    @Override
	    public void onTick(long l) {}
	        
	      @Override
	      public void onFinish() {
	 
	      	try {
				// Reads the field at that moment, so after another pick it sees the newer player;
				// a released player throws, and the catch only logs.
				if(player != null && player.isPlaying()){
					   Animation rotate_anima = AnimationUtils.loadAnimation(mContext, R.anim.rotate_accelerated);
					   imageView_play_dialog_ajax.startAnimation(rotate_anima);
				}else{
				   	Animation rotate_anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
				   	imageView_play_dialog_ajax.startAnimation(rotate_anim);
				}
				   


			} catch (Exception e) {
				Log.e("EXCEPTION", "!!!!");
			}
	      	



	      }
	    }.start();
	

 	try {
		player.setDataSource(download_mp3_link); 
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// prepareAsync returns at once; playback and the notification start in the prepared
		// listener set below, whose callback is delivered on this thread after this method
		// returns.
		player.prepareAsync();
	} catch (IllegalArgumentException | SecurityException
			| IllegalStateException | IOException e) {

		// A bad path or unreadable file only shows a toast; the panel stays open with a player
		// that never starts.
		Toast.makeText(mContext, getResources().getText(R.string.notavailable), Toast.LENGTH_SHORT).show();
	}    
	MediaPlayer.OnCompletionListener onCompletion = new MediaPlayer.OnCompletionListener(){
	    @Override
	    public void onCompletion(MediaPlayer mp) {
			// Example with 3 rows: finishing row 1 plays row 2; finishing row 2 makes the index 3,
			// which is not below 3, so play-all ends and the index goes back to 0.
			currentListItemIndex=currentListItemIndex+1;
			
			if (currentListItemIndex < array_list_songs.size()){
				
				// playSong releases mp, the player that just finished, before it builds the next
				// one.
				playSong(currentListItemIndex);
			}else{
				playAllEnabled=false;
	    		button_play_dialog_play_all.setTextColor(Color.parseColor("#ffffff"));

	    		currentListItemIndex=0;
	    		clearNotification();
			}
	    	
	    }
	};
	player.setOnCompletionListener(onCompletion);

 	// Listen for if the audio file can be used for playing
	player.setOnPreparedListener(new OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			try {
				player.start();
			} catch (Exception e) {
				Log.e("EXCEPTION", "!!!!");
			}
		   	
		   	
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNotificationManager = (NotificationManager) LibraryActivity.this.getSystemService(ns);
			int icon = R.drawable.ic_launcher;
			CharSequence tickerText = "Playing "+song_name;
			long when = System.currentTimeMillis();



			Notification notification = new Notification(icon, tickerText, when);

			Context context = LibraryActivity.this.mContext;

			CharSequence contentTitle = "Free Music";
			CharSequence contentText = "Playing "+song_name
					;



			Intent notifIntent=new Intent(LibraryActivity.this.mContext,LibraryActivity.class);

			// Ongoing and no-clear keep the notification from being swiped away; clearNotification
			// removes it.
			notification.flags = Notification.FLAG_ONGOING_EVENT;
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// Tapping the notification brings back the running instance of this screen instead of
			// stacking a new one.
			notifIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				    |Intent.FLAG_ACTIVITY_SINGLE_TOP); 



			int requestCode = 0;
			// FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code.
			PendingIntent contentIntent = PendingIntent.getActivity(
					LibraryActivity.this.mContext, requestCode, notifIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			notification.setLatestEventInfo(context, contentTitle, contentText,
					contentIntent);

			// The same id is used in clearNotification, so each new song replaces the one
			// notification instead of adding another.
			final int HELLO_ID =1337;

			mNotificationManager.notify(HELLO_ID, notification);

	   
		}
	});

	textView_play_dialog_thetitle.setText(song_name);


	// Close hides the panel but leaves download_mp3_link set, so the set buttons still act on the
	// last song.
	button_play_dialog_close.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			playAllEnabled=false;
			button_play_dialog_play_all.setTextColor(Color.parseColor("#ffffff"));

			try{

				// If stop throws, release is skipped too and the catch only logs.
				player.stop();
				player.release();
				}catch(Exception e){
					Log.e("EXCEPTION", "---- can't stop -----");
					
				}

			Animation slide_down = AnimationUtils.loadAnimation(mContext, R.anim.slide_down);
			LinearLayout_PlayDialog.startAnimation(slide_down);
			LinearLayout_PlayDialog.setVisibility(View.GONE);
			clearNotification();
		}
	});
	
	button_play_dialog_play_all.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			try{
				// Play-all always starts again from the first row, whatever song is playing.
				if (!array_list_songs.isEmpty()) {playAllEnabled=true;
		    		button_play_dialog_play_all.setTextColor(Color.parseColor("#ffff00"));
		    		currentListItemIndex=0;
		    		// playSong drops the current player and rebuilds the panel, which registers
		    		// this listener again.
		    		playSong(currentListItemIndex);

		    		Log.e("playall", "play all - clicked");
					
				}

	    		
				}catch(Exception e){
					Log.e("EXCEPTION", "---- can't stop -----");
					
				}
		}
	});
		
	button_play_dialog_pause.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			try{
				   // Decides by isPlaying, not by the button text; the spinner speed follows the
				   // new state.
				   if(player.isPlaying()){
					   player.pause();
					   
					   button_play_dialog_pause.setText("resume");
					   
					   Animation rotate_anim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
					   imageView_play_dialog_ajax.startAnimation(rotate_anim);
				   }else{
					   player.start();
					   
					   button_play_dialog_pause.setText(getText(R.string.pause));
					   
					   Animation rotate_anima = AnimationUtils.loadAnimation(mContext, R.anim.rotate_accelerated);
					   imageView_play_dialog_ajax.startAnimation(rotate_anima);
				   }
				}catch(Exception e){
					Log.e("EXCEPTION", "---- can't stop -----");
					
				}
		
		}
	});
	
}

/**
 * The set buttons answer before a song is picked too: then they ask for one.
 */
private void register_set_buttons(){
	button_set_ringtone.setOnClickListener(new OnClickListener(){
			public void onClick(View view){ 
				
			  	// An empty path means no song has been picked on this screen yet.
			  	if (!download_mp3_link.equals("")) {
					  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
					    public void onClick(DialogInterface dialog, int id) {
					    	ContentValues values = new ContentValues();
					    	// The inserted MediaStore audio row is flagged for every sound type;
					    	// the three buttons differ only in the RingtoneManager type and the
					    	// messages.
					    	values.put(MediaStore.MediaColumns.DATA, download_mp3_link);
					    	values.put(MediaStore.MediaColumns.TITLE, song_name);
					    	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
					    	values.put(MediaStore.Audio.Media.ARTIST, song_name);
					    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
					    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
					    	values.put(MediaStore.Audio.Media.IS_ALARM, true);
					    	values.put(MediaStore.Audio.Media.IS_MUSIC, true);
					    	
					    	
					    	
					    	// getContentUriForPath chooses the internal or external audio table
					    	// from where the path lies.
					    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(download_mp3_link);
					    	Uri newUri = getContentResolver().insert(uri, values);
					    	try {
					    	  RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, newUri);
					    	  Toast.makeText(mContext, R.string.ringtone_set, Toast.LENGTH_LONG).show();
				    	} catch (Throwable t) {
				    		Toast.makeText(mContext, R.string.error_ringtone, Toast.LENGTH_LONG).show();
				    	}}
					    							    	
					    
					  });
					  builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					    	dialog.dismiss();
					    
					    }
					    });

					   final AlertDialog dialog = builder.create();
					   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					   dialog.setMessage("Set "+song_name+" as ringtone ?");
					   dialog.setIcon(R.drawable.ic_launcher);
					   dialog.show(); 
			  	}else{
			  		Toast.makeText(mContext, R.string.select_song_first, Toast.LENGTH_LONG).show();
			  	}
			   };
			   });
	


		// Same flow as the ringtone button, using TYPE_NOTIFICATION.
		button_set_notification.setOnClickListener(new OnClickListener(){
			public void onClick(View view){ 
	
		  	if (!download_mp3_link.equals("")) {
				  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
				    public void onClick(DialogInterface dialog, int id) {
				    	ContentValues values = new ContentValues();
				    	values.put(MediaStore.MediaColumns.DATA, download_mp3_link);
				    	values.put(MediaStore.MediaColumns.TITLE, song_name);
				    	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
				    	values.put(MediaStore.Audio.Media.ARTIST, song_name);
				    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
				    	values.put(MediaStore.Audio.Media.IS_ALARM, true);
				    	values.put(MediaStore.Audio.Media.IS_MUSIC, true);
				    	
				    	
				    	
				    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(download_mp3_link);
				    	Uri newUri = getContentResolver().insert(uri, values);
				    	try {
				    	  RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION, newUri);
				      	  Toast.makeText(mContext, R.string.notification_set, Toast.LENGTH_LONG).show();
			    	} catch (Throwable t) {
			    		Toast.makeText(mContext, R.string.error_notification, Toast.LENGTH_LONG).show();
			    	}}
				    							    	
				    
				  });
				  builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	dialog.dismiss();
				    
				    }
				    });

				   final AlertDialog dialog = builder.create();
				   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				   dialog.setMessage("Set "+song_name+" as notification ?");
				   dialog.setIcon(R.drawable.ic_launcher);
				   dialog.show(); 

		  	}else{
		  		Toast.makeText(mContext, R.string.select_song_first, Toast.LENGTH_LONG).show();
		  	}
		   };
		   });
			// Same flow again, using TYPE_ALARM.
			button_set_alarm.setOnClickListener(new OnClickListener(){
				public void onClick(View view){ 
					
					if (!download_mp3_link.equals("")) {
						  AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						  builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() { 
						    public void onClick(DialogInterface dialog, int id) {
						    	ContentValues values = new ContentValues();
						    	values.put(MediaStore.MediaColumns.DATA, download_mp3_link);
						    	values.put(MediaStore.MediaColumns.TITLE, song_name);
						    	values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
						    	values.put(MediaStore.Audio.Media.ARTIST, song_name);
						    	values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
						    	values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
						    	values.put(MediaStore.Audio.Media.IS_ALARM, true);
						    	values.put(MediaStore.Audio.Media.IS_MUSIC, true);
						    	
						    	
						    	
						    	Uri uri = MediaStore.Audio.Media.getContentUriForPath(download_mp3_link);
						    	Uri newUri = getContentResolver().insert(uri, values);
						    	try {
						    	  RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_ALARM, newUri);
						    	  Toast.makeText(mContext, R.string.alarm_set, Toast.LENGTH_LONG).show();
					    	} catch (Throwable t) {
					    		Toast.makeText(mContext, R.string.error_alarm, Toast.LENGTH_LONG).show();
					    	}}
						    							    	
						    
						  });
						  builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int id) {
						    	dialog.dismiss();
						    
						    }
						    });
	
						   final AlertDialog dialog = builder.create();
						   dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						   dialog.setMessage("Set "+song_name+" as alarm sound ?");
						   dialog.setIcon(R.drawable.ic_launcher);
						   dialog.show(); 
				  	}else{
				  		Toast.makeText(mContext, R.string.select_song_first, Toast.LENGTH_LONG).show();
				  	}
			   };
			   });


}

/**
 * Plays row songIndex the same way a tap does: split the row, set name and path, drop the old
 * player, rebuild the panel. Both callers keep songIndex below the list size.
 */
private void playSong(int songIndex){
		
	Object o = getListView().getItemAtPosition(songIndex);
	String itemData[] = String.valueOf(o).split(" ### ");

	song_name=itemData[0];
	String file_path=itemData[1];
	download_mp3_link=file_path;


	try{
		player.stop();
		player.release();
	}catch(Exception e){
		if (player != null) player.release();
		Log.e("Exception", "line -> "+ String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()) );
	}
	show_play_dialog();

}

@Override
public void onBackPressed() {
	// If stop throws, release and the notification clear are skipped here; onDestroy then does
	// both.
	try{
		player.stop();
		player.release();
		clearNotification();
	}catch(Exception e){
		Log.e("Exception", "line -> "+ String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()) );
	}
	super.onBackPressed();
}

/**
 * Rotation or the system may destroy the activity without back or close: the player goes with it.
 */
@Override
protected void onDestroy() {
	try{
		player.release();
	}catch(Exception e){
		Log.e("Exception", "line -> "+ String.valueOf(Thread.currentThread().getStackTrace()[2].getLineNumber()) );
	}
	// Kept outside the try so the notification is cleared even when release fails or the player is
	// null.
	clearNotification();
	super.onDestroy();
}

/**
 * Cancels the one playback notification by its fixed id; any failure is ignored, so the cleanup
 * paths that call it never throw.
 */
public void clearNotification(){
	try {
		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		final int HELLO_ID =1337;
		mNotificationManager.cancel(HELLO_ID);
	} catch (Exception e) {
	}
}
}
