package com.galvario.multiplay;

import android.graphics.Bitmap;

/**
 * Receives the artwork that PlaylistActivity.getArtwork fetches, on the fetching thread.
 */
public interface ArtworkReceiver {
    void onArtworkReceived(Bitmap artwork);
}
