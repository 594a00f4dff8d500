/*
 * Stand-in for Spotify's Android login library, which no package registry serves: a sign-in
 * service is not rebuilt here. It grants nothing itself; see stubs/ in README.md.
 */
package com.spotify.sdk.android.authentication;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the login for a result and reads its answer. The login is whatever activity answers
 * ACTION_LOGIN; it answers with EXTRA_ACCESS_TOKEN or EXTRA_ERROR in the result's intent.
 */
public class AuthenticationClient {
    public static final String ACTION_LOGIN = "com.spotify.sdk.android.authentication.LOGIN";
    public static final String EXTRA_CLIENT_ID = "client_id";
    public static final String EXTRA_RESPONSE_TYPE = "response_type";
    public static final String EXTRA_REDIRECT_URI = "redirect_uri";
    public static final String EXTRA_SCOPES = "scopes";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_ERROR = "error";

    /**
     * The answer comes back to activity's onActivityResult under requestCode.
     */
    public static void openLoginActivity(Activity activity, int requestCode, AuthenticationRequest request) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putExtra(EXTRA_CLIENT_ID, request.clientId);
        intent.putExtra(EXTRA_RESPONSE_TYPE, request.responseType.name());
        intent.putExtra(EXTRA_REDIRECT_URI, request.redirectUri);
        intent.putExtra(EXTRA_SCOPES, request.scopes);
        activity.startActivityForResult(intent, requestCode);
    }

    public static AuthenticationResponse getResponse(int resultCode, Intent intent) {
        if (resultCode == Activity.RESULT_CANCELED || intent == null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, null);
        }
        String accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
        if (accessToken != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.TOKEN, accessToken, null);
        }
        String error = intent.getStringExtra(EXTRA_ERROR);
        if (error != null) {
            return new AuthenticationResponse(AuthenticationResponse.Type.ERROR, null, error);
        }
        return new AuthenticationResponse(AuthenticationResponse.Type.EMPTY, null, null);
    }
}
