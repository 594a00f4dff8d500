/*
 * Stand-in for the Spotify Web API client (kaaes.spotify.webapi.android), which no package
 * registry serves: a small working replacement that searches catalogue.json in stubs/resources
 * instead of Spotify's catalogue service; see stubs/ in README.md.
 */
package kaaes.spotify.webapi.android;

public class SpotifyApi {
    /**
     * The catalogue file is open to all, so no token is needed.
     */
    public void setAccessToken(String accessToken) {
    }

    public SpotifyService getService() {
        return new SpotifyService();
    }
}
