/*
 * Stand-in for Spotify's Android player SDK, which no package registry serves: a streaming
 * device is not rebuilt here. It plays no sound; see stubs/ in README.md.
 */
package com.spotify.sdk.android.player;

public class PlaybackState {
    /**
     * True once this device has played.
     */
    public boolean isActiveDevice;
}
