/*
 * Replacement for wseemann.media.FFmpegMediaMetadataRetriever, which is served only with native
 * libraries for Android devices that can't load here. It hands on to Android's own
 * MediaMetadataRetriever; see stubs/ in README.md.
 */
package wseemann.media;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

public class FFmpegMediaMetadataRetriever {
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        KEYS.put("artist", MediaMetadataRetriever.METADATA_KEY_ARTIST);
        KEYS.put("album", MediaMetadataRetriever.METADATA_KEY_ALBUM);
        KEYS.put("title", MediaMetadataRetriever.METADATA_KEY_TITLE);
    }

    private final MediaMetadataRetriever mRetriever = new MediaMetadataRetriever();

    /**
     * url is a network address of the media.
     */
    public void setDataSource(String url) {
        mRetriever.setDataSource(url, new HashMap<String, String>());
    }

    /**
     * The value under key, or null where there is none.
     */
    public String extractMetadata(String key) {
        Integer androidKey = KEYS.get(key);
        return androidKey == null ? null : mRetriever.extractMetadata(androidKey);
    }

    public void release() {
        try {
            mRetriever.release();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
