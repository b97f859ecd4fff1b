/*
 * Stand-in for de.voidplus.soundcloud.Track, a library that no registry serves here. It holds one
 * track of the SoundCloud API's JSON, with the members that the app calls.
 */
package de.voidplus.soundcloud;

import org.json.JSONObject;

public class Track {
	private final JSONObject json;

	public Track(JSONObject json) {
		this.json = json;
	}

	/** The field as text, or null where the JSON has none. */
	private String text(String name) {
		return json.isNull(name) ? null : json.optString(name);
	}

	public String getTitle() { return text("title"); }
	public String getCreatedAt() { return text("created_at"); }
	public Integer getDuration() { return json.optInt("duration"); }
	public boolean isStreamable() { return json.optBoolean("streamable"); }
	public boolean isDownloadable() { return json.optBoolean("downloadable"); }
	public String getStreamUrl() { return text("stream_url"); }
	public String getDownloadUrl() { return text("download_url"); }
	public String getArtworkUrl() { return text("artwork_url"); }
	public String getWaveformUrl() { return text("waveform_url"); }
	public Integer getDownloadCount() { return json.optInt("download_count"); }
	public Integer getFavoritingsCount() { return json.optInt("favoritings_count"); }
	public String getGenre() { return text("genre"); }
	public String getLicense() { return text("license"); }
	public String getDescription() { return text("description"); }
}
