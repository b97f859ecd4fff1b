/*
 * Binds a list of Track objects to rows of main_list_rowlayout. getView fills each row with the
 * title and its age, the download and favorite counts, genre, duration and artwork, and hides the
 * download widgets for tracks that cannot be downloaded. The constructor configures and
 * initializes the ImageLoader singleton and keeps a reference to it, which getView uses to load
 * artwork asynchronously into each row. Row ages come from the static convertMillis, which turns
 * elapsed milliseconds into a list of nonzero units.
 */
package music.free.search;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import de.voidplus.soundcloud.Track;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainArrayAdapter  extends ArrayAdapter<Track>{
	 /**
	  * Set once in the constructor after init, so getView can assume the loader is configured
	  * before any row is drawn.
	  */
	 private ImageLoader imageLoader; 
		
		public MainArrayAdapter(Context context, List<Track> tracks) {
			// Passes 0 as the layout resource because getView inflates its own row layout and
			// never calls the base getView.
			super(context, 0, tracks);
			
			 // Every placeholder case (loading, empty URI, failed download) shows music_icon, so
			 // the null-URI call in getView puts the icon back into a reused row.
			 DisplayImageOptions options = new DisplayImageOptions.Builder()
		        .showImageOnLoading(R.drawable.music_icon) // resource or drawable
		        .showImageForEmptyUri(R.drawable.music_icon) // resource or drawable
		        .showImageOnFail(R.drawable.music_icon) // resource or drawable
		        .build();
			 // LIFO order loads the most recently requested image first, which favors rows just
			 // scrolled into view. Disk files are named by an MD5 hash of the URL, only one
			 // decoded size per URI is kept in memory, and loader threads run two steps below
			 // normal priority.
			 ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                 .threadPriority(Thread.NORM_PRIORITY - 2)
                 .denyCacheImageMultipleSizesInMemory()
                 .discCacheFileNameGenerator(new Md5FileNameGenerator())
                 .tasksProcessingOrder(QueueProcessingType.LIFO)
                 .defaultDisplayImageOptions(options)
                 .build();
		// Initialize ImageLoader with configuration.
		    ImageLoader.getInstance().init(config);
		    // init runs on the process-wide singleton, so every adapter built shares one loader,
		    // configuration and cache.
		    imageLoader=ImageLoader.getInstance();		
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Get the data item for this position
			View view = convertView;

			// Check if an existing view is being reused, otherwise inflate the view
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.main_list_rowlayout, null);
			}
			Track track = getItem(position);
			// For a track that is not streamable, only a log entry is written, and the view is
			// returned with whatever its widgets last held.
			if (!track.isStreamable()){
				Log.e("Track is not streamable",track.getTitle()+"track is not streamable");
			}
			else {
				// Stays empty if the date cannot be parsed, so the title is then followed only by
				// a newline.
				String console_string="";
				// The Z field reads a numeric zone offset, so the parsed Date is an absolute
				// instant that can be subtracted from currentTimeMillis.
				SimpleDateFormat inFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss Z");  
			try { Date date = inFormat.parse(track.getCreatedAt());
			
			
			// A track created 90,061,000 ms ago gets "1 day(s) ,1 hour(s) ,1 min(s) ,1 seconds
			// ago"; a difference under one second gives just " ago".
			console_string+=(convertMillis(System.currentTimeMillis()-date.getTime())+" ago");
			
			} catch (ParseException e) {
				Log.e("DEBUG", "error parsing date "+track.getCreatedAt());
			}
			TextView nameView=((TextView) view.findViewById(R.id.textView_main_song_name));
			nameView.setText(track.getTitle()+"\n"+console_string);
			
		String track_duration="",track_artwork="",track_downloadurl="",track_downloadcount="",track_genere="",track_favoritescound="",
				track_license="",track_description="",track_waveform="";
		// String.valueOf on a null object yields the text "null", which the genre check below
		// tests for. Every field starts as an empty string, so each one still has a value if a
		// getter throws.
		try{track_duration	=String.valueOf(track.getDuration());
			
			track_artwork	=	String.valueOf(track.getArtworkUrl());
		      track_downloadurl	=	String.valueOf(track.getDownloadUrl());
		      track_downloadcount	=String.valueOf(track.getDownloadCount());
		      track_genere =String.valueOf(	  track.getGenre());
		      track_favoritescound=String.valueOf(track.getFavoritingsCount());
		      track_license=String.valueOf(	track.getLicense());
		      track_description=  String.valueOf(track.getDescription());
		      track_waveform=String.valueOf(track.getWaveformUrl());
			}catch(Exception e){}
			
			
			
		      ImageView imageView_downloadcount=(ImageView) view.findViewById(R.id.imageView_downloadcount);
		      TextView textView_downloads_count=(TextView) view.findViewById(R.id.textView_downloads_count);
		      textView_downloads_count.setText(track_downloadcount);
		      // Both branches set visibility explicitly because a recycled row may carry the
		      // previous track's setting.
		      if (!track.isDownloadable()){
		    	  imageView_downloadcount.setVisibility(View.GONE);
		    	  textView_downloads_count.setVisibility(View.GONE);
		      }else {imageView_downloadcount.setVisibility(View.VISIBLE);
		    	  textView_downloads_count.setVisibility(View.VISIBLE);
		      }
		      TextView textView_favorites_count=(TextView) view.findViewById(R.id.textView_favorites_count);
		      textView_favorites_count.setText(track_favoritescound);
		      
		      ImageView imageView_artwork=(ImageView) view.findViewById(R.id.imageView_artwork);
		      // A missing artwork URL arrives as "null", which is 4 characters: the loader then
		      // shows music_icon in place of a recycled row's artwork.
		      if(track_artwork.length()>5){
		    	  Log.e("artwork",track_artwork);
		    	  // Every "https" in the URL is rewritten to "http" before loading.
		    	  track_artwork=track_artwork.replace("https", "http");
		    	  imageLoader.displayImage(track_artwork, imageView_artwork);
		      }else imageLoader.displayImage(null, imageView_artwork);
		      TextView textView_genere=(TextView) view.findViewById(R.id.textView_genere);
		    // A null genre is shown as a single space.
		    if (track_genere.equals("null"))  track_genere=" ";
		      textView_genere.setText(track_genere);
		      TextView textView_duration=(TextView) view.findViewById(R.id.textView_duration);
		      // Parses the text form of getDuration back into milliseconds for formatting.
		      long Millis=Long.valueOf(track_duration);
		      // Hours are counted in the minutes. For example, 3,725,000 ms shows as "62m 5s".
		      String convert=String.format(Locale.US, "%dm %ds", Millis / (1000 * 60),
						Millis % (1000 * 60 * 60) % (1000 * 60) / 1000);
		      textView_duration.setText(convert);
			}
			
			
			return view;
		}
		 /**
		  * Months count as 30 days and years as 360, so the units are approximate. Each unit
		  * appears only if it is nonzero and, except for seconds, is followed by " ,". Any input
		  * under one second yields an empty string.
		  */
		 public static String convertMillis(long Millis){
	        	
	        	String output="";
	        long  years, months, days, minutes, seconds;
	        
	        // The long literal keeps the 31,104,000,000 ms per year from overflowing int; the day
	        // divisor below, 86,400,000, still fits in int.
	        years    = Millis / (1000L*60*60*24*30*12);
	        months    = Millis / (1000L*60*60*24*30) - (12 * years);
	        days    = Millis / (1000*60*60*24) % 30;
	        
	        // For 90,061,000 ms: days is 1, hours is 25 % 24 = 1, minutes is 61,000 / 60,000 = 1,
	        // and seconds is 1,000 / 1000 = 1.
	        long hours   = Millis / (1000 * 60 * 60) % 24;
	        minutes = Millis % (1000 * 60 * 60) / (1000 * 60);
	        seconds = Millis % (1000 * 60 * 60) % (1000 * 60) / 1000;
	        if (years > 0) output+=String.format(Locale.US, "%d year(s) ,", years);
	        if (months > 0) output+=String.format(Locale.US, "%d month(s) ,", months);
	        if (days > 0) output+=String.format(Locale.US, "%d day(s) ,", days);
	        if (hours > 0) output+=String.format(Locale.US, "%d hour(s) ,", hours);
	        if (minutes > 0) output+=String.format(Locale.US, "%d min(s) ,", minutes);
	        if (seconds > 0) output+=String.format(Locale.US, "%d seconds", seconds);
	        String.format(Locale.US, "%d years, %d months, %d days, %d hour(s), %d minute(s), and %d second(s)", years, months, days, hours, 
					(Millis % (1000 * 60 * 60) / (1000 * 60)),
					(Millis % (1000 * 60 * 60) % (1000 * 60) / 1000));
	        
	        // The result can end with " ," when seconds are zero; for example, 60,000 ms gives "1
	        // min(s) ,".
	        return output;
	        }

	
}
