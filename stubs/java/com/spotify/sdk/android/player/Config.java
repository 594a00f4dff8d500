/*
 * Stand-in for Spotify's Android player SDK, which no package registry serves: a streaming
 * device is not rebuilt here. It plays no sound; see stubs/ in README.md.
 */
package com.spotify.sdk.android.player;

import android.content.Context;

/**
 * What a player is created with: the app's context, the login's access token and the client id.
 * The stand-in streams nothing, so it keeps none of them.
 */
public class Config {
    public Config(Context context, String accessToken, String clientId) {
    }
}
