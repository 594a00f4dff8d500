/*
 * Plays a stored playlist whose tracks may be Spotify, local-file or URL sources, as an Android
 * started service driven by action intents, some of which it builds itself for its notification
 * buttons and its headphone-unplug receiver. onStartCommand loads the playlist chosen by
 * playlistIndex from the MultiPlay preferences, then hands each action to startPlaylist or
 * toggleMusic. Those stop the old source and start or resume the new one, either through the
 * Spotify player held by PlaylistActivity or through a MediaPlayer. Playback state sits in static
 * fields shared with the receiver and the activity, and a new track's index and playing flag are
 * recorded only once its source reports that it started. Track ends, from MediaPlayer completion
 * or Spotify's delivery-done event, move on through playNextTrack with wrap-around.
 */
package com.galvario.multiplay;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import com.galvario.multiplay.DataTypes.Playlist;
import com.galvario.multiplay.DataTypes.Track;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Error;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlayerService extends Service implements
        Player.NotificationCallback, ConnectionStateCallback, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, ArtworkReceiver {
    private static final String LOG_TAG = "PlayerService";
    public static boolean IS_SERVICE_RUNNING = false;


    /**
     * Index into the stored playlist list, or -1 when none is chosen; while it is -1,
     * onStartCommand skips loading and ignores the prev, toggle and next actions.
     */
    public static int playlistIndex = -1;
    /**
     * Reloaded from preferences on every onStartCommand while playlistIndex is set, so it reflects
     * the stored list at the time of the latest command.
     */
    private static Playlist mPlaylist;
    /**
     * Index of the track shown and controlled. startforeground resets it to 0, and otherwise it
     * changes only when a new track's source confirms it started.
     */
    public static int currentTrack = 0;
    /**
     * Read by PlaybackRequestReceiver and by showNotification, which picks the pause or play
     * button from it.
     */
    public static boolean isPlaying = false;
    /**
     * Playback position saved when toggleMusic pauses a local or URL track, and sought to when it
     * resumes.
     */
    private static int mCurrentTrackPosition;
    /**
     * One MediaPlayer for local and URL tracks. It stays null until the first such track starts
     * and becomes null again when stop or onError releases it.
     */
    private static MediaPlayer mLocalPlayer;
    /**
     * Only restartforeground sets this true. While it is true, each change of track or play state
     * rebuilds the notification, and the startforeground and stopforeground actions clear it.
     */
    private boolean isBackground = false;


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Each start re-reads the playlist, then matches the action string. An action with no matching
     * branch does nothing but still returns START_STICKY.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(playlistIndex != -1) {
            SharedPreferences prefs = getSharedPreferences("MultiPlay", MODE_MULTI_PROCESS);
            Gson gson = new Gson();

            // A missing "playlists" key parses as an empty JSON list.
            List<Playlist> playlists = gson.fromJson(prefs.getString("playlists", gson.toJson(new ArrayList<>())), new TypeToken<List<Playlist>>(){}.getType());
            mPlaylist = playlists.get(playlistIndex);
        }

        if (intent != null && intent.getAction() != null) {
            if (intent.getAction().equals("com.galvario.multiplay.startforeground")) {
                Log.i(LOG_TAG, "Received Start Foreground Intent ");

                isBackground = false;

                if(PlaylistActivity.mSpotifyPlayer != null) {
                    PlaylistActivity.mSpotifyPlayer.addConnectionStateCallback(PlayerService.this);
                    PlaylistActivity.mSpotifyPlayer.addNotificationCallback(PlayerService.this);
                }

                // An intent without the extra selects playlist 0.
                playlistIndex = intent.getIntExtra("playlistIndex", 0);
                // Load the selected playlist
                if(playlistIndex != -1) {
                    SharedPreferences prefs = getSharedPreferences("MultiPlay", MODE_MULTI_PROCESS);
                    Gson gson = new Gson();

                    List<Playlist> playlists = gson.fromJson(prefs.getString("playlists", gson.toJson(new ArrayList<>())), new TypeToken<List<Playlist>>(){}.getType());
                    mPlaylist = playlists.get(playlistIndex);
                }

                // Only resets the position; nothing starts playing until a toggle or track request
                // arrives.
                currentTrack = 0;
            }
            else if (intent.getAction().equals("com.galvario.multiplay.action.prev")) {
                if(playlistIndex != -1) {
                    Log.i(LOG_TAG, "Clicked Previous");
                    // Wraps backwards: with 5 tracks, currentTrack 0 goes to 4 and currentTrack 3
                    // goes to 2. PlaylistActivity.mCurrentTrack takes the target at once, while
                    // currentTrack waits for the track to start.
                    if (currentTrack - 1 >= 0) {
                        PlaylistActivity.mCurrentTrack = currentTrack - 1;
                        startPlaylist(currentTrack - 1);
                    } else {
                        PlaylistActivity.mCurrentTrack = mPlaylist.getTracks().size() - 1;
                        startPlaylist(mPlaylist.getTracks().size() - 1);
                    }
                }
            }
            else if (intent.getAction().equals("com.galvario.multiplay.action.toggle")) {
                if(playlistIndex != -1) {
                    Log.i(LOG_TAG, "Clicked Play");
                    // A trackIndex extra starts that track from its beginning; a plain toggle
                    // pauses or resumes the current one.
                    if (intent.hasExtra("trackIndex")) {
                        startPlaylist(intent.getIntExtra("trackIndex", currentTrack));
                    } else {
                        toggleMusic();
                    }
                }
            }
            else if (intent.getAction().equals("com.galvario.multiplay.action.next")) {
                if(playlistIndex != -1) {
                    Log.i(LOG_TAG, "Clicked Next");
                    // Wraps forwards: with 5 tracks, currentTrack 4 goes to 0.
                    if (currentTrack + 1 < mPlaylist.getTracks().size()) {
                        PlaylistActivity.mCurrentTrack = currentTrack + 1;
                        startPlaylist(currentTrack + 1);
                    } else {
                        PlaylistActivity.mCurrentTrack = 0;
                        startPlaylist(0);
                    }
                }
            }
            else if (intent.getAction().equals("com.galvario.multiplay.stopforeground")) {
                Log.i(LOG_TAG, "Received Stop Foreground Intent");
                isBackground = false;
                // Removes the notification and leaves foreground state, but playback itself is
                // left running.
                stopForeground(true);
            } else if (intent.getAction().equals("com.galvario.multiplay.restartforeground")) {
                isBackground = true;
                // showNotification reads the current track, so an empty playlist gets no
                // notification.
                if (mPlaylist.getTracks().size() > 0) {
                    showNotification();
                }
            } else if (intent.getAction().equals("com.galvario.multiplay.stop")) {
                // Spotify is paused only while this device is its active device, and the callback
                // only logs.
                if (PlaylistActivity.mSpotifyPlayer != null && PlaylistActivity.mSpotifyPlayer.getPlaybackState().isActiveDevice) {
                    PlaylistActivity.mSpotifyPlayer.pause(new Player.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            Log.i("STOPPED", "Stopped spotify");
                        }

                        @Override
                        public void onError(Error error) {

                        }
                    });
                }

                // The local player is released whether it is playing or paused; it is paused and
                // stopped first only while it plays.
                if (mLocalPlayer != null) {
                    if (mLocalPlayer.isPlaying()) {
                        Log.i("STOPPED", "Stopped local player");
                        mLocalPlayer.pause();
                        mLocalPlayer.stop();
                    }
                    mLocalPlayer.release();
                    mLocalPlayer = null;
                }

                // Clears the flag before the service ends, so the unplug receiver sends nothing
                // afterwards.
                isPlaying = false;
                stopForeground(true);
                stopSelf();
            }

            // Any intent with an action asks to be restarted if killed. A null intent, which a
            // sticky restart delivers, or one without an action returns START_NOT_STICKY, so the
            // restart is not requested again.
            return START_STICKY;
        }
        return START_NOT_STICKY;
    }
    /**
     * Pauses playback when audio is about to become noisy, such as when headphones are unplugged.
     * It sends a plain toggle only while isPlaying is true, so that toggle always means pause, and
     * it ignores every other action.
     */
    public static class PlaybackRequestReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
                // Ask the service to pause playback

                if(isPlaying) {
                    Intent startIntent = new Intent(ctx, PlayerService.class);
                    startIntent.setAction("com.galvario.multiplay.action.toggle");
                    ctx.startService(startIntent);
                }
            }
        }
    }

    /**
     * Always requests the current track's artwork and shows the placeholder until it arrives.
     */
    private void showNotification() {
        showNotification(null);
    }
    /**
     * A null image requests the artwork and shows the launcher icon meanwhile. The artwork arrives
     * later through onArtworkReceived, which rebuilds only with a non-null bitmap. That path never
     * requests artwork again, so the two calls cannot loop.
     */
    private void showNotification(Bitmap image) {
        // Tapping the notification opens MainActivity in a fresh task.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.setAction("com.galvario.multiplay.action.main");
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);


        Intent previousIntent = new Intent(this, PlayerService.class);
        previousIntent.setAction("com.galvario.multiplay.action.prev");
        // The four service PendingIntents all use request code 0 but stay distinct, because
        // PendingIntent matching compares intent actions and each has its own.
        PendingIntent ppreviousIntent = PendingIntent.getService(this, 0,
                previousIntent, 0);


        Intent toggleIntent = new Intent(this, PlayerService.class);
        toggleIntent.setAction("com.galvario.multiplay.action.toggle");
        PendingIntent ptoggleIntent = PendingIntent.getService(this, 0, toggleIntent, 0);

        Intent nextIntent = new Intent(this, PlayerService.class);
        nextIntent.setAction("com.galvario.multiplay.action.next");
        PendingIntent pnextIntent = PendingIntent.getService(this, 0,
                nextIntent, 0);

        Intent stopIntent = new Intent(this, PlayerService.class);
        stopIntent.setAction("com.galvario.multiplay.stop");
        PendingIntent pstopIntent = PendingIntent.getService(this, 0,
                stopIntent, 0);

        String content;

        // currentTrack must index an existing track. The artist part is optional, so a track
        // without one shows only its title.
        if (mPlaylist.getTracks().get(currentTrack).getArtist() != null)
            content = mPlaylist.getTracks().get(currentTrack).getTitle() + " - " + mPlaylist.getTracks().get(currentTrack).getArtist();
        else
            content = mPlaylist.getTracks().get(currentTrack).getTitle();

        Bitmap icon;
        if(image == null) {
            // Request the artwork and show the app icon until it arrives
            PlaylistActivity.getArtwork(mPlaylist.getTracks().get(currentTrack), this);
            // The launcher icon is the placeholder until onArtworkReceived supplies the real
            // image.
            icon = BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher);
        }
        else{
            icon = image;
        }
        // Both the placeholder and the artwork are scaled to 128 by 128 pixels without filtering.
        Bitmap largeIcon = Bitmap.createScaledBitmap(icon, 128, 128, false);

        // Below API 24, the support builder adds four icon-only actions, including stop. From API
        // 24, the framework builder adds three labelled actions and no stop button.
        if(Build.VERSION.SDK_INT < 24) {
            // The middle button shows pause while playing and play while paused; both send the
            // same toggle intent.
            if (isPlaying) {
                Notification notification = new NotificationCompat.Builder(this)
                        .setContentTitle("MultiPlay")
                        .setTicker("MultiPlay")
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setLargeIcon(
                                largeIcon)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .addAction(R.drawable.ic_skip_previous_black_24dp, "",
                                ppreviousIntent)
                        .addAction(R.drawable.ic_pause_black_24dp, "",
                                ptoggleIntent)
                        .addAction(R.drawable.ic_skip_next_black_24dp, "", pnextIntent)
                        .addAction(R.drawable.ic_clear_black_24dp, "", pstopIntent).build();


                // All four branches use id 36, so each rebuild replaces the one foreground
                // notification, for example swapping pause for play after toggleMusic pauses.
                startForeground(36, notification);
            }
            else{
                Notification notification = new NotificationCompat.Builder(this)
                        .setContentTitle("MultiPlay")
                        .setTicker("MultiPlay")
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setLargeIcon(
                                largeIcon)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .addAction(R.drawable.ic_skip_previous_black_24dp, "",
                                ppreviousIntent)
                        .addAction(R.drawable.ic_play_arrow_black_24dp, "",
                                ptoggleIntent)
                        .addAction(R.drawable.ic_skip_next_black_24dp, "", pnextIntent)
                        .addAction(R.drawable.ic_clear_black_24dp, "", pstopIntent).build();


                startForeground(36, notification);
            }
        }
        else{
            //If we're on Nougat+
            if(isPlaying){
                Notification.Action skip_previous = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_skip_previous_black_24dp), "Back", ppreviousIntent).build();
                Notification.Action pause = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_pause_black_24dp), "Pause", ptoggleIntent).build();
                Notification.Action skip_next = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_skip_next_black_24dp), "Skip", pnextIntent).build();

                Notification notification = new Notification.Builder(this)
                        .setContentTitle("MultiPlay")
                        .setTicker("MultiPlay")
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setLargeIcon(
                                largeIcon)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setActions(skip_previous, pause, skip_next)
                        .build();


                startForeground(36, notification);
            }
            else{
                Notification.Action skip_previous = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_skip_previous_black_24dp), "Back", ppreviousIntent).build();
                Notification.Action play = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_play_arrow_black_24dp), "Play", ptoggleIntent).build();
                Notification.Action skip_next = new Notification.Action.Builder(Icon.createWithResource(this, R.drawable.ic_skip_next_black_24dp), "Skip", pnextIntent).build();

                Notification notification = new Notification.Builder(this)
                        .setContentTitle("MultiPlay")
                        .setTicker("MultiPlay")
                        .setContentText(content)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setLargeIcon(
                                largeIcon)
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setActions(skip_previous, play, skip_next)
                        .build();


                startForeground(36, notification);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(LOG_TAG, "In onDestroy");
        // startforeground registered this instance with the Spotify player, which outlives it.
        if (PlaylistActivity.mSpotifyPlayer != null) {
            PlaylistActivity.mSpotifyPlayer.removeConnectionStateCallback(PlayerService.this);
            PlaylistActivity.mSpotifyPlayer.removeNotificationCallback(PlayerService.this);
        }
    }

    /**
     * Started-only service: binding is refused by returning null.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }





    /**
     * Stops whatever the current track is playing, then starts the track at index. index must lie
     * within the tracks list. isPlaying and currentTrack change only when the new track starts. A
     * local or URL source that can't be opened or prepared releases its player and leaves
     * isPlaying false, since the old track was stopped; currentTrack stays.
     */
    public void startPlaylist(final int index) {
        // The track is fetched first, so an out-of-range index throws before the old track is
        // stopped.
        Track track = mPlaylist.getTracks().get(index);
        // The old source is chosen by currentTrack's type, not the new track's. Going from a local
        // track to a Spotify track therefore stops the MediaPlayer, and going the other way pauses
        // Spotify.
        if (isPlaying && ((mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.LOCAL) || ((mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.URL))) && mLocalPlayer != null) {
            if(mLocalPlayer.isPlaying()) {
                mLocalPlayer.pause();
                mLocalPlayer.stop();
            }
        }
        else if (isPlaying && (mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.SPOTIFY)) {
            // This pause is fire-and-forget: the new source starts without waiting for the
            // callback.
            PlaylistActivity.mSpotifyPlayer.pause(new Player.OperationCallback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError(Error error) {

                }
            });
        }

        if (track.getType() == Track.Type.SPOTIFY) {
            if (PlaylistActivity.mSpotifyPlayer != null) {
                // The track id is played from its start. isPlaying, currentTrack and the
                // notification change only in onSuccess, so on error the previous index stays
                // current.
                PlaylistActivity.mSpotifyPlayer.playUri(new Player.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        isPlaying = true;
                        currentTrack = index;
                        if (isBackground)
                            showNotification();
                    }

                    @Override
                    public void onError(Error error) {

                    }
                }, track.getId(), 0, 0);
                Log.i("TrackID", track.getId());
            } else {
                // Without a Spotify player nothing plays here; the index is passed to the current
                // PlaylistActivity's doSpotifyAuth.
                PlaylistActivity.currentPlaylistActivity.doSpotifyAuth(index);
            }
        } else if (track.getType() == Track.Type.LOCAL || track.getType() == Track.Type.URL) {
            Log.i("LocalPlayer", "Playing file: " + track.getId());

            final Uri uri;
            // A LOCAL track's id is a file path, while a URL track's id is parsed as a URI as it
            // stands.
            if(track.getType() == Track.Type.LOCAL)
                uri = Uri.fromFile(new File(track.getId()));
            else
                uri = Uri.parse(track.getId());

            // prepareAsync buffers a URL off the main thread; the track starts once it is prepared.
            final MediaPlayer.OnPreparedListener startWhenPrepared = new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Errors while playing take their old course: the player reports completion.
                    mediaPlayer.setOnErrorListener(null);
                    mediaPlayer.start();
                    isPlaying = true;
                    currentTrack = index;
                    if (isBackground)
                        showNotification();
                }
            };

            // The first local or URL track creates the player. Later ones release the old player
            // and build a new one, so each source gets a fresh MediaPlayer. In both branches the
            // listeners are attached before prepareAsync, which reports back through them.
            if (mLocalPlayer == null) {
                mLocalPlayer = new MediaPlayer();
                mLocalPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                try {
                    mLocalPlayer.setDataSource(getApplicationContext(), uri);
                    mLocalPlayer.setOnCompletionListener(this);
                    mLocalPlayer.setOnErrorListener(this);
                    mLocalPlayer.setOnPreparedListener(startWhenPrepared);
                    mLocalPlayer.prepareAsync();
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    // A source that can't be set goes through the same onError as an asynchronous
                    // failure, which releases mLocalPlayer and sets it to null.
                    onError(mLocalPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            } else {
                try {
                    mLocalPlayer.release();
                    mLocalPlayer = new MediaPlayer();
                    mLocalPlayer.setDataSource(getApplicationContext(), uri);
                    mLocalPlayer.setOnCompletionListener(this);
                    mLocalPlayer.setOnErrorListener(this);
                    mLocalPlayer.setOnPreparedListener(startWhenPrepared);
                    mLocalPlayer.prepareAsync();

                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    onError(mLocalPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            }
        }
    }

    // Spotify tracks move on to the next track after a short delay
    public void playNextTrack() {
        // The branch is chosen by the type of currentTrack, the track that just ended.
        if ((mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.SPOTIFY)) {
            final Handler handler = new Handler();
            // currentTrack is read when the runnable runs, not when it is posted. With 4 tracks
            // and currentTrack 3, track 0 starts 2500 ms later.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (currentTrack + 1 < mPlaylist.getTracks().size()) {
                        startPlaylist(currentTrack + 1);
                    } else {
                        startPlaylist(0);
                    }
                }
            }, 2500);
        } else {

            // Local and URL tracks advance at once, with the same wrap to track 0 after the last
            // track.
            if (currentTrack + 1 < mPlaylist.getTracks().size()) {
                startPlaylist(currentTrack + 1);
            } else {
                startPlaylist(0);
            }
        }
    }

    /**
     * Pauses or resumes the current track, according to isPlaying. Spotify updates isPlaying in
     * its callbacks, while local and URL tracks update it immediately.
     */
    public void toggleMusic() {
        if (isPlaying) {
            if ((mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.SPOTIFY)) {

                if (PlaylistActivity.mSpotifyPlayer != null) {
                    PlaylistActivity.mSpotifyPlayer.pause(new Player.OperationCallback() {
                        @Override
                        public void onSuccess() {
                            isPlaying = false;
                            if (isBackground)
                                showNotification();
                        }

                        @Override
                        public void onError(Error error) {

                        }
                    });
                }
            } else {
                if ((mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.LOCAL) || (mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.URL)) {
                    // The position is saved for the resume branch, which seeks to it before
                    // starting.
                    mCurrentTrackPosition = mLocalPlayer.getCurrentPosition();
                    mLocalPlayer.pause();
                    isPlaying = false;
                    if (isBackground)
                        showNotification();
                }
            }
        } else {
            // With an empty playlist, currentTrack has nothing to index, so the toggle does
            // nothing.
            if (mPlaylist.getTracks().size() > 0) {
                if ((mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.SPOTIFY)) {
                    if (PlaylistActivity.mSpotifyPlayer != null) {
                        // Resume is used only while this device is Spotify's active device.
                        // Otherwise the current track starts again from its beginning through
                        // startPlaylist.
                        if (PlaylistActivity.mSpotifyPlayer.getPlaybackState().isActiveDevice)
                            PlaylistActivity.mSpotifyPlayer.resume(new Player.OperationCallback() {
                                @Override
                                public void onSuccess() {
                                    isPlaying = true;
                                    if (isBackground)
                                        showNotification();
                                }

                                @Override
                                public void onError(Error error) {

                                }
                            });
                        else
                            startPlaylist(currentTrack);

                    }
                } else {
                    if (mLocalPlayer == null) {
                        // Nothing was started yet, so the current track starts from its beginning.
                        startPlaylist(currentTrack);
                    } else if ((mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.LOCAL) || (mPlaylist.getTracks().get(currentTrack).getType() == Track.Type.URL)) {
                        // The player was paused, not released, so seeking to the saved position
                        // and starting continues the same source.
                        mLocalPlayer.seekTo(mCurrentTrackPosition);
                        mLocalPlayer.start();
                        isPlaying = true;
                        if (isBackground)
                            showNotification();
                    }
                }
            }
        }
    }

    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        Log.d("PlaylistActivity", "Playback event received: " + playerEvent.name());
        switch (playerEvent) {
            // Spotify's audio-delivery-done event counts as the end of the track, as a local
            // onCompletion does. PlaylistActivity is told first, then playNextTrack advances after
            // its 2500 ms delay.
            case kSpPlaybackNotifyAudioDeliveryDone:
                PlaylistActivity.currentPlaylistActivity.onLocalTrackFinish();
                playNextTrack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPlaybackError(Error error) {
        // Playback errors are only logged; no case acts on any of them.
        Log.d("PlaylistActivity", "Playback error received: " + error.name());
        switch (error) {
            default:
                break;
        }
    }

    @Override
    public void onLoggedIn() {
        // Connection-state callbacks here only log; the login state does not change any playback
        // state.
        Log.d("PlaylistActivity", "User logged in");

    }

    @Override
    public void onLoggedOut() {
        Log.d("PlaylistActivity", "User logged out");
    }

    @Override
    public void onLoginFailed(int error) {
        Log.d("PlaylistActivity", "Login failed");
    }

    @Override
    public void onTemporaryError() {
        Log.d("PlaylistActivity", "Temporary error occurred");
    }

    @Override
    public void onConnectionMessage(String message) {
        Log.d("PlaylistActivity", "Received connection message: " + message);
    }

    /**
     * Called when a local or URL track ends, and also when one fails after preparing, since
     * onPrepared removed the error listener. It advances with wrap-around, for example from the
     * last of 3 tracks to track 0.
     */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        PlaylistActivity.currentPlaylistActivity.onLocalTrackFinish();
        playNextTrack();
    }

    /**
     * A source that can't be prepared releases its player and stops playback. It is handled, so
     * the player reports no completion and playback does not move on.
     */
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        mediaPlayer.release();
        mLocalPlayer = null;
        isPlaying = false;
        return true;
    }

    /**
     * Rebuilding with the real artwork replaces the placeholder icon in the same notification. A
     * null artwork (tracks that have none) leaves the notification as it is.
     */
    @Override
    public void onArtworkReceived(Bitmap artwork) {
        if (artwork != null)
            showNotification(artwork);
    }
}
