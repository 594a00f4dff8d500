package com.galvario.multiplay.DataTypes;

/**
 * One playlist entry. The id is a Spotify URI for SPOTIFY tracks, a file path for LOCAL tracks and
 * the address for URL tracks. Saved by Gson inside its Playlist.
 */
public class Track {
    public enum Type {SPOTIFY, LOCAL, URL}

    private String id;
    private String title;
    private String artist;
    private String album;
    private int duration;
    private Type type;

    public Track(String id, String title, String artist, String album, int duration, Type type) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public Type getType() {
        return type;
    }

    /**
     * Returns 1 when t is the same track (same id), else 0.
     */
    public int compareTo(Track t) {
        return id.equals(t.getId()) ? 1 : 0;
    }
}
