/*
 * Stand-in for the servers that the app reaches and that can't be had here: the news page
 * (games.example) and the SoundCloud API with its track search, streams, downloads and artwork.
 * It serves them on 127.0.0.1 from the files in stubs/: news.htm, catalogue.json, audio/<id>.mp3
 * and artwork.png. route() points the app's plain-http requests at it through the http.proxyHost
 * and http.proxyPort settings, so the URLs in the app stay as written.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StandInServer {
	private static final Pattern MEDIA = Pattern.compile("/tracks/(\\d+)/(stream|download)");
	private static HttpServer server;

	/** Starts the server once and routes plain http to it. */
	public static synchronized void route() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", StandInServer::serve);
			server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher media = MEDIA.matcher(path);
		byte[] body;
		if (path.endsWith("/news.htm")) {
			body = read("news.htm");
		} else if (path.equals("/tracks")) {
			body = search(exchange.getRequestURI().getRawQuery());
		} else if (media.matches()) {
			body = read("audio/" + media.group(1) + ".mp3");
		} else if (path.startsWith("/artworks")) {
			body = read("artwork.png");
		} else {
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			if (body != null) out.write(body);
		}
	}

	/** The catalogue's tracks whose title or genre holds every word of the query q. */
	private static byte[] search(String rawQuery) throws IOException {
		String q = rawQuery == null ? "" : URLDecoder.decode(rawQuery.replaceFirst("^q=", ""), "UTF-8");
		JSONArray found = new JSONArray();
		try {
			JSONArray catalogue = new JSONArray(new String(read("catalogue.json"), StandardCharsets.UTF_8));
			for (int i = 0; i < catalogue.length(); i++) {
				JSONObject track = catalogue.getJSONObject(i);
				String text = (track.optString("title") + " " + track.optString("genre")).toLowerCase(Locale.US);
				boolean matches = true;
				for (String word : q.toLowerCase(Locale.US).split("\\s+")) {
					matches &= text.contains(word);
				}
				if (matches) found.put(track);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		return found.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] read(String name) throws IOException {
		try {
			return Files.readAllBytes(Paths.get("stubs", name));
		} catch (NoSuchFileException e) {
			return null;
		}
	}
}
