/*
 * Stand-in for Spotify's Android player SDK, which no package registry serves: a streaming
 * device is not rebuilt here. It plays no sound; see stubs/ in README.md.
 */
package com.spotify.sdk.android.player;

/**
 * Answers every operation with onSuccess. It sends no events or connection messages of its own.
 */
public class SpotifyPlayer implements Player {
    public interface InitializationObserver {
        void onInitialized(SpotifyPlayer player);

        void onError(Throwable error);
    }

    private final PlaybackState mPlaybackState = new PlaybackState();

    @Override
    public void addConnectionStateCallback(ConnectionStateCallback callback) {
    }

    @Override
    public void addNotificationCallback(NotificationCallback callback) {
    }

    @Override
    public void removeConnectionStateCallback(ConnectionStateCallback callback) {
    }

    @Override
    public void removeNotificationCallback(NotificationCallback callback) {
    }

    /**
     * Playing makes this device the active one.
     */
    @Override
    public void playUri(OperationCallback callback, String uri, int index, int position) {
        mPlaybackState.isActiveDevice = true;
        callback.onSuccess();
    }

    @Override
    public void pause(OperationCallback callback) {
        callback.onSuccess();
    }

    @Override
    public void resume(OperationCallback callback) {
        callback.onSuccess();
    }

    @Override
    public PlaybackState getPlaybackState() {
        return mPlaybackState;
    }
}
