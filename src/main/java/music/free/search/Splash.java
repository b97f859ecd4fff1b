/*
 * Full-screen splash activity that animates the app title and then decides how to reach
 * MainActivity. On first run it shows a license dialog: agreeing stores eula_displayed and starts
 * a 1 s MyTimmer, while declining finishes the activity. Later runs show a one-time update note
 * per versionName and then run GetTheNews, which fetches remote text in the background and either
 * shows it in a dialog or starts a 200 ms timer. Every MyTimmer calls launchApp when it finishes,
 * and launchApp opens MainActivity and finishes the splash. At the end of onCreate, the activity
 * finishes if the device is offline.
 */
package music.free.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class Splash extends Activity {
    private Splash mContext;
    private TextView textView_splash_title;
    private TextView textView_splash_subtitle;
    /**
     * Holds the most recently started timer. Each path assigns a new one, and only the one held
     * here can be cancelled by onResume.
     */
    private MyTimmer mTimer;
    public static Intent overlayUIServiceIntent;
    private SharedPreferences prefs;
    private Dialog the_dialog;
   
    
	@Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);
        // Kept so that dialog listeners and GetTheNews can reach the activity as a Context.
        mContext=this;
    textView_splash_title=(TextView) findViewById(R.id.textView_splash_title);
    textView_splash_subtitle=(TextView) findViewById(R.id.textView_splash_subtitle);
    
    Animation title_animation = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
    Animation subtitle_animation = AnimationUtils.loadAnimation(this, R.anim.wave_scale);
  textView_splash_title.startAnimation(title_animation);
  textView_splash_subtitle.startAnimation(subtitle_animation);
    textView_splash_title.setText(getResources().getText(R.string.app_name));
    textView_splash_subtitle.setText(getResources().getText(R.string.simplefastcomplete));
   
		 // SplashPrefs holds the license flag plus one boolean for each versionName seen.
		 prefs = mContext.getSharedPreferences("SplashPrefs", MODE_PRIVATE);
		Boolean eula_displayed=prefs.getBoolean("eula_displayed", false);
		if (!eula_displayed){

        // One listener serves both license buttons; the which argument tells them apart.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            //Yes button clicked
		        	prefs.edit().putBoolean("eula_displayed", true).commit();
		        	 // On the license path GetTheNews is not run, and this 1 s timer alone opens
		        	 // MainActivity.
		        	 mTimer = new MyTimmer(1000, 1000);
				        mTimer.start();
		        	break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            //No button clicked
		        	Splash.this.finish();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("Music Search is using Soundcloud (see soundcloud.com) to play music. Disclaimer: This app does " +
				"NOT allow downloading of all tracks, only tracks allowed for downloading by the authors. Please see http://help.soundcloud.com/customer/portal/topics/39593-legal/articles for more legal info." +
				"" +
				"We do NOT contain or act as a spyware, unlike many similar apps (the required authorizations are minimal). " +
				"Free Music does not contain any copyright-protected material or media. " +
				"You won't be able to download music that is protected by copyright. " +
				"We will not in any way collect any kind of data concerning users.  Free Music and it's author are not responsible in any way of what the user does with the music that Music Search finds. " +
				"The author reminds all users that downloading copyright protected music that is not owned by the user himself is illegal.  " +
				" The user only accepts sole responsibility for any use of the found songs, and the author of the Free Music application is not liable. " +
				"Free Music IS NOT AFFILIATED WITH OR ENDORSED BY SOUNDCLOUD.").setPositiveButton("I agree", dialogClickListener)
		    .setNegativeButton("No", dialogClickListener).show();
		}else{
			// check if this is a new version of the app
			try {
				// The version name itself is the preference key, so each new version name shows
				// the update note once.
				String version=getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				Boolean updates_displayed=prefs.getBoolean(version, false);
				if (!updates_displayed){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        builder.setMessage("Updates: added ringtones, alarms & notification sounds in the library. Let me know if you have problems with them.")
			               .setCancelable(false)
			               .setPositiveButton("close", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {

			                      // The news fetch starts only after the note is closed, because
			                      // the dialog is not cancelable.
			                      new GetTheNews().execute();
			                   }
			               });
			        AlertDialog alert = builder.create();
			        alert.show();
			        // The flag is saved when the note is shown, not when it is closed.
			        prefs.edit().putBoolean(version, true).commit();
				}else{
					new GetTheNews().execute();
				}
			} catch (PackageManager.NameNotFoundException e) {
				// If the package info cannot be read, the update note is skipped and news is
				// fetched directly.
				new GetTheNews().execute();
			}
			
			
			
		}
		// This check runs after either branch above has already shown a dialog or started
		// GetTheNews.
		if (!DUtils.isOnline(mContext)){
			 Toast.makeText(mContext, getText(R.string.required_internet), 2500).show();	
			 finish();	
		}
    }

    


	/**
	 * Shows the dialog only until its OK button has been clicked once. OK saves has_clicked_ok and
	 * opens this app's Play Store page, while close only dismisses. It also points the shared
	 * prefs field at the thedialog file, so later writes through prefs go there.
	 */
	private void show_custom_dialog() {
		the_dialog = new Dialog(mContext, R.style.CustomDialogTheme);
		 the_dialog.setContentView(R.layout.the_dialog);
		 the_dialog.setTitle("the dialog");
		 Button btn_ok=(Button) the_dialog.findViewById(R.id.button_the_dialog_ok);
		 Button btn_close=(Button) the_dialog.findViewById(R.id.button_the_dialog_close);
		 
		 prefs = mContext.getSharedPreferences("thedialog", MODE_PRIVATE);
			boolean has_clicked_ok=prefs.getBoolean("has_clicked_ok", false);
			if (!has_clicked_ok)
			  the_dialog.show();
			 btn_close.setOnClickListener(new View.OnClickListener() {
				 
					@Override
					public void onClick(View v) {
						the_dialog.dismiss();
						
					}

					
				});
			 btn_ok.setOnClickListener(new View.OnClickListener() {
				 
					@Override
					public void onClick(View v) {
						prefs.edit().putBoolean("has_clicked_ok", true).commit();
						 Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
									.parse("https://play.google.com/store/apps/details?id="+mContext.getPackageName()));
							startActivity(browserIntent);
						
					}

					
				});
		
	}





	 private void launchApp(){
	    	Intent intent = new Intent(this, MainActivity.class);
	      	// Splash finishes here, so back in MainActivity leaves the app instead of resuming it.
	      	startActivityForResult(intent,0);
	      	finish();
	    }
	    
	    /**
	     * On the first resume mTimer is still null. cancel throws, and the catch skips the 3 s
	     * timer, so the first launch depends on the dialog and news paths. On later resumes, any
	     * pending timer is replaced by a 3 s one that launches MainActivity.
	     */
	    @Override
	    protected void onResume() {
	    	super.onResume();
	    	try{
	    	mTimer.cancel();
	    
	    	 mTimer = new MyTimmer(3000, 3000);
		        mTimer.start();
	    	}catch(Exception e){}
	    }
	    
	    /**
	     * Countdown used only as a delay: ticks do nothing, and onFinish opens MainActivity.
	     */
	    public class MyTimmer extends CountDownTimer {
	        public MyTimmer(long millisInFuture, long countDownInterval) {
	            super(millisInFuture, countDownInterval);
	        }

	        @Override
	        public void onFinish() {
	          launchApp();	
	          
	        }

	        @Override
	        public void onTick(long millisUntilFinished) {
	        }
	    }
	    Handler handler;
	    /**
	     * Fetches remote text off the main thread. A result longer than 3 characters is shown as a
	     * dialog before launching, and anything shorter launches at once.
	     */
	    private class GetTheNews extends AsyncTask<String, Integer, Boolean> {

	    	private String s;

			@Override
	        protected Boolean doInBackground(String... urls) {
				DUtils.Get_Webpage2 w= new DUtils.Get_Webpage2("http://games.example/android/mp3download/news.htm");
				// s is written here and read in onPostExecute, which runs on the main thread after
				// this method returns.
				s=w.get_webpage_source();

	            return (s.length()>3);
	        }

	        protected void onPreExecute(){
	    		super.onPreExecute();
	    	}
	         @Override
	        protected void onPostExecute(Boolean result) {
	        	super.onPostExecute(result);
	        	// Splash may have finished meanwhile, e.g. offline: then no dialog and no MainActivity.
	        	if (isFinishing()) return;
	        	 if (result){
	        		 AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						builder.setMessage(s)
						       .setCancelable(false)
						       .setPositiveButton("OK", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface dialog, int id) {
						                dialog.dismiss();
						               // The launch is delayed 200 ms after the news dialog is
						               // dismissed.
						               mTimer = new MyTimmer(200, 200);
									   mTimer.start();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
	        	 }else{
	        		 mTimer = new MyTimmer(200, 200);
			        mTimer.start();
	        	 }
	         }
	    }

}
