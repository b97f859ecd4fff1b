/*
 * Stand-in for the SoundCloud client of de.voidplus.soundcloud, a library that no registry serves
 * here, written from MainActivity's call. It asks the API host's track search over plain http and
 * turns the JSON answer into Track objects.
 */
package de.voidplus.soundcloud;

import org.json.JSONArray;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

public class SoundCloud {
	private static final String TRACKS = "http://api.soundcloud.com/tracks?q=";

	/**
	 * The tracks that match the words, or an empty list when the API can't be reached.
	 */
	public ArrayList<Track> findTrack(String query) {
		ArrayList<Track> tracks = new ArrayList<Track>();
		try (InputStream in = new URL(TRACKS + URLEncoder.encode(query, "UTF-8")).openStream();
				Scanner scanner = new Scanner(in, "UTF-8")) {
			JSONArray found = new JSONArray(scanner.useDelimiter("\\A").next());
			for (int i = 0; i < found.length(); i++) {
				tracks.add(new Track(found.getJSONObject(i)));
			}
		} catch (Exception e) {
			tracks.clear();
		}
		return tracks;
	}
}
