package com.galvario.multiplay.DataTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * A named list of tracks, saved as JSON with the other playlists.
 */
public class Playlist {
    private String title;
    private List<Track> tracks = new ArrayList<>();

    public Playlist(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The live list, not a copy.
     */
    public List<Track> getTracks() {
        return tracks;
    }

    public void addTrack(Track track) {
        tracks.add(track);
    }
}
