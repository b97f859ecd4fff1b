/*
 * Checks connectivity and fetches one URL's whole body as text; isOnline reads the active network
 * from ConnectivityManager, and Get_Webpage2 keeps its URL from construction and turns every
 * failure into an empty string.
 */
package music.free.search;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Network helpers for the splash screen.
 */
public class DUtils {

	/**
	 * Whether a network is connected or connecting.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	/**
	 * Reads one web page as text.
	 */
	public static class Get_Webpage2 {
		private final String url;

		public Get_Webpage2(String url) {
			this.url = url;
		}

		/**
		 * The page's body, or "" when the page can't be had.
		 */
		public String get_webpage_source() {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
					// The \A delimiter matches only at the start of input, so next() takes the
					// whole stream as one token; an empty body has no token and gives "".
					return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
				} finally {
					connection.disconnect();
				}
			} catch (Exception e) {
				return "";
			}
		}
	}
}
