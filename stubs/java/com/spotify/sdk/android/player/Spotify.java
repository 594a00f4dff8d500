/*
 * Stand-in for Spotify's Android player SDK, which no package registry serves: a streaming
 * device is not rebuilt here. It plays no sound; see stubs/ in README.md.
 */
package com.spotify.sdk.android.player;

public class Spotify {
    /**
     * Creates a player for config and hands it to observer. owner is whoever holds the player.
     */
    public static SpotifyPlayer getPlayer(Config config, Object owner, SpotifyPlayer.InitializationObserver observer) {
        SpotifyPlayer player = new SpotifyPlayer();
        observer.onInitialized(player);
        return player;
    }
}
