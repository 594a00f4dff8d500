/*
 * Stand-in for Spotify's Android player SDK, which no package registry serves: a streaming
 * device is not rebuilt here. It plays no sound; see stubs/ in README.md.
 */
package com.spotify.sdk.android.player;

public interface Player {
    interface NotificationCallback {
        void onPlaybackEvent(PlayerEvent event);

        void onPlaybackError(Error error);
    }

    interface OperationCallback {
        void onSuccess();

        void onError(Error error);
    }

    void addConnectionStateCallback(ConnectionStateCallback callback);

    void addNotificationCallback(NotificationCallback callback);

    void removeConnectionStateCallback(ConnectionStateCallback callback);

    void removeNotificationCallback(NotificationCallback callback);

    void playUri(OperationCallback callback, String uri, int index, int position);

    void pause(OperationCallback callback);

    void resume(OperationCallback callback);

    PlaybackState getPlaybackState();
}
