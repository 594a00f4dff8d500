/*
 * Stand-in for Spotify's Android login library, which no package registry serves: a sign-in
 * service is not rebuilt here. It grants nothing itself; see stubs/ in README.md.
 */
package com.spotify.sdk.android.authentication;

/**
 * The login's answer: a TOKEN with its access token, an ERROR with its error, or EMPTY when the
 * login was cancelled.
 */
public class AuthenticationResponse {
    public enum Type {TOKEN, ERROR, EMPTY}

    private final Type mType;
    private final String mAccessToken;
    private final String mError;

    AuthenticationResponse(Type type, String accessToken, String error) {
        mType = type;
        mAccessToken = accessToken;
        mError = error;
    }

    public Type getType() {
        return mType;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public String getError() {
        return mError;
    }
}
