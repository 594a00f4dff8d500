/*
 * Stand-in for the Spotify Web API client (kaaes.spotify.webapi.android), which no package
 * registry serves: a small working replacement that searches catalogue.json in stubs/resources
 * instead of Spotify's catalogue service; see stubs/ in README.md.
 */
package kaaes.spotify.webapi.android;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kaaes.spotify.webapi.android.models.ArtistSimple;
import kaaes.spotify.webapi.android.models.Image;
import kaaes.spotify.webapi.android.models.Pager;
import kaaes.spotify.webapi.android.models.Track;
import kaaes.spotify.webapi.android.models.TracksPager;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

/**
 * The catalogue's tracks, read from catalogue.json: a search result in the Web API's JSON shape.
 * Image urls there are relative to the file.
 */
public class SpotifyService {
    private static final String TRACK_URI_PREFIX = "spotify:track:";
    private final URL mCatalogue = SpotifyService.class.getResource("catalogue.json");
    private final List<Track> mTracks;

    SpotifyService() {
        try (Reader reader = new InputStreamReader(mCatalogue.openStream(), "UTF-8")) {
            mTracks = new Gson().fromJson(reader, TracksPager.class).tracks.items;
            for (Track track : mTracks) {
                for (Image image : track.album.images) {
                    image.url = new URL(mCatalogue, image.url).toString();
                }
            }
        } catch (IOException ioex) {
            throw RetrofitError.networkError(mCatalogue.toString(), ioex);
        }
    }

    /**
     * The tracks whose name, artist or album contains query, ignoring case.
     */
    public TracksPager searchTracks(String query) {
        String q = query.toLowerCase(Locale.ROOT);
        List<Track> found = new ArrayList<>();
        for (Track track : mTracks) {
            boolean match = contains(track.name, q) || contains(track.album.name, q);
            for (ArtistSimple artist : track.artists) {
                match |= contains(artist.name, q);
            }
            if (match) {
                found.add(track);
            }
        }
        TracksPager pager = new TracksPager();
        pager.tracks = new Pager<>();
        pager.tracks.items = found;
        return pager;
    }

    /**
     * The track whose uri is "spotify:track:" + id. An unknown id fails as the web client does on
     * a 404.
     */
    public Track getTrack(String id) {
        for (Track track : mTracks) {
            if (track.uri.equals(TRACK_URI_PREFIX + id)) {
                return track;
            }
        }
        String url = mCatalogue + "#" + id;
        throw RetrofitError.httpError(url, new Response(url, 404, "Not Found", Collections.<Header>emptyList(), null), null, Track.class);
    }

    private static boolean contains(String text, String query) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(query);
    }
}
