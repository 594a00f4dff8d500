/*
 * Plays playlists through the real PlaylistActivity and PlayerService under Robolectric. Local and
 * URL tracks run on ShadowMediaPlayer, and Spotify tracks run behind an answered login. Each test
 * saves playlists, opens a screen and acts through buttons, row taps or the service's
 * notification. It then checks the player's state and data source, what the screen shows, and the
 * service's static fields. Playback time moves only when the main looper's clock is advanced, so
 * track ends and delays are set off by idleFor.
 */
package com.galvario.multiplay;

import static com.galvario.multiplay.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;

import com.galvario.multiplay.DataTypes.Track;
import com.spotify.sdk.android.player.PlayerEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    /**
     * Three 10-second local files, each registered with ShadowMediaPlayer in setUp so it can be
     * prepared.
     */
    private Track one;
    private Track two;
    private Track three;

    @Before
    public void setUp() throws Exception {
        start();
        one = local("one", 10000);
        two = local("two", 10000);
        three = local("three", 10000);
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    private static void idleFor(long ms) throws InterruptedException {
        // Advancing the looper clock is what moves ShadowMediaPlayer along, firing the completions
        // and delayed preparations due within ms; settle then runs whatever those callbacks
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        settle();
    }

    /** The service plays track from the device's MediaPlayer, and the screen shows it. */
    private static void assertPlays(Activity screen, Track track) throws Exception {
        assertEquals(source(track), localPlayer().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, localPlayer().getState());
        assertShows(screen, track);
    }

    private static void assertShows(Activity screen, Track track) {
        assertEquals(track.getTitle(), text(screen, R.id.currentTrack_textView));
        assertEquals(track.getArtist(), text(screen, R.id.currentArtist_textView));
    }

    /** The now-playing artwork (the track rows have artwork views of the same id). */
    private static ImageView artwork(Activity screen) {
        // Starts from the parent of the current-title view, so that its own artwork view is found
        // and not a row's.
        return (ImageView) ((View) screen.findViewById(R.id.currentTrack_textView).getParent()).findViewById(R.id.artworkImageView);
    }

    private static int playIcon(Activity screen) {
        return shownResource((ImageView) screen.findViewById(R.id.play_imageButton));
    }

    private static Notification notification() {
        return shadowOf(service).getLastForegroundNotification();
    }

    private static void press(int action) throws Exception {
        // Sends the PendingIntent of the notification's action at that index, as tapping it would.
        notification().actions[action].actionIntent.send();
        settle();
    }

    @Test
    public void aTappedTrackPlaysAndShows() throws Exception {
        DataSource url = DataSource.toDataSource(app(), Uri.parse("http://example.org/live/set.mp3"));
        // A network source that takes 3000 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(url, new ShadowMediaPlayer.MediaInfo(90000, 3000));
        save(playlist("Road", one, two, new Track("http://example.org/live/set.mp3", "Live Set", "Band", null, 90000, Track.Type.URL)));
        PlaylistActivity screen = open(0).get();
        tapTrack(screen, 1);

        assertPlays(screen, two);
        // Local tracks have no album image, so the missing-artwork drawable is shown.
        assertEquals(R.drawable.artwork_missing, shownResource(artwork(screen)));
        assertEquals(R.drawable.ic_pause_circle_outline_black_36dp, playIcon(screen));

        long before = SystemClock.uptimeMillis();
        tapTrack(screen, 2);
        // The tap returns without the clock moving, so preparing the URL track doesn't block the
        // main thread.
        assertEquals(before, SystemClock.uptimeMillis());
        // The URL player is started only once the 3000 ms preparation delay has passed.
        idleFor(3000);
        assertEquals(url, localPlayer().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, localPlayer().getState());
    }

    @Test
    public void playStartsTheFirstTrackPausesAndResumesWherePaused() throws Exception {
        save(playlist("Road", one, two));
        PlaylistActivity screen = open(0).get();
        click(screen, R.id.play_imageButton);
        assertPlays(screen, one);

        idleFor(400);
        click(screen, R.id.play_imageButton);
        assertEquals(ShadowMediaPlayer.State.PAUSED, localPlayer().getState());
        assertEquals(R.drawable.ic_play_circle_outline_black_36dp, playIcon(screen));

        click(screen, R.id.play_imageButton);
        assertPlays(screen, one);
        // Resumes at the 400 ms reached before the pause, not from the start.
        assertEquals(400, localPlayer().getCurrentPositionRaw());
    }

    @Test
    public void playAfterSwitchingPlaylistsPlaysTheNewOne() throws Exception {
        save(playlist("Road", three, one), playlist("Home", two));
        PlaylistActivity road = open(0).get();
        tapTrack(road, 1);
        ShadowMediaPlayer first = localPlayer();
        click(road, R.id.play_imageButton);
        // Row 1 of Road is one; the play button pauses that player.
        assertEquals(ShadowMediaPlayer.State.PAUSED, first.getState());

        PlaylistActivity home = open(1).get();
        click(home, R.id.play_imageButton);
        // Playing Home releases Road's paused player instead of resuming it.
        assertEquals(ShadowMediaPlayer.State.END, first.getState());
        assertPlays(home, two);
        assertEquals(1, PlayerService.playlistIndex);
    }

    @Test
    public void nextAndPreviousWrapAtBothEnds() throws Exception {
        save(playlist("Road", one, two, three));
        PlaylistActivity screen = open(0).get();
        // Previous from the first track wraps to the last one, three.
        click(screen, R.id.prev_imageButton);
        assertPlays(screen, three);
        ShadowMediaPlayer played = localPlayer();
        // Next from the last track wraps to the first and releases the player it replaces.
        click(screen, R.id.next_imageButton);
        assertPlays(screen, one);
        assertEquals(ShadowMediaPlayer.State.END, played.getState());
        click(screen, R.id.next_imageButton);
        assertPlays(screen, two);
        assertEquals(1, PlayerService.currentTrack);
    }

    @Test
    public void theLastTrackEndingWrapsToTheFirst() throws Exception {
        save(playlist("Road", one, two));
        PlaylistActivity screen = open(0).get();
        tapTrack(screen, 1);
        // Idling for two's full 10000 ms ends it, and as the last track it wraps to one.
        idleFor(10000);
        assertPlays(screen, one);
    }

    @Test
    public void spotifyAdvancesTwoAndAHalfSecondsAfterAudioDelivery() throws Exception {
        Track morning = spotify("0hb1MorningLight0000001", "Morning Light", "The Lanterns");
        Track night = spotify("0hb2NightDrive000000002", "Night Drive", "The Lanterns");
        save(playlist("Mix", morning, night));
        PlaylistActivity screen = open(0).get();
        grantLogin(screen);
        tapTrack(screen, 0);

        // Simulates the SDK reporting that all of the track's audio has been delivered.
        service.onPlaybackEvent(PlayerEvent.kSpPlaybackNotifyAudioDeliveryDone);
        settle();
        // The screen shows the next track at once, while the service's index moves only later.
        assertShows(screen, night);
        idleFor(2400);
        assertEquals(0, PlayerService.currentTrack);
        idleFor(100);
        // The service advances exactly 2500 ms after the event: the index is still 0 after 2400 ms
        // and becomes 1 at 2500 ms.
        assertEquals(1, PlayerService.currentTrack);
        assertTrue(PlayerService.isPlaying);
    }

    /** Plays the first of one and two, then leaves the playlist screen. */
    private ActivityController<PlaylistActivity> playThenLeave() throws InterruptedException {
        save(playlist("Road", one, two));
        ActivityController<PlaylistActivity> screen = open(0);
        click(screen.get(), R.id.play_imageButton);
        // Pausing the screen leaves the service playing in the background, with its foreground
        // notification.
        screen.pause();
        settle();
        return screen;
    }

    @Test
    public void inTheBackgroundANotificationDrivesTheService() throws Exception {
        ActivityController<PlaylistActivity> screen = playThenLeave();

        // The notification text is the title, a dash and the artist.
        assertEquals("one - Artist one", notification().extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification().getLargeIcon());
        // The actions are Back, Pause and Skip in that order; press uses these indices.
        assertEquals("Back Pause Skip", notification().actions[0].title + " " + notification().actions[1].title + " " + notification().actions[2].title);
        press(2);
        assertEquals("two - Artist two", notification().extras.getString(Notification.EXTRA_TEXT));
        assertEquals(source(two), localPlayer().getDataSource());
        press(1);
        // Pausing changes the middle action's label to Play.
        assertEquals("Play", notification().actions[1].title);
        assertEquals(ShadowMediaPlayer.State.PAUSED, localPlayer().getState());
        press(0);
        // Back from the second track returns to the first.
        assertEquals(source(one), localPlayer().getDataSource());

        screen.resume();
        settle();
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Returning to the screen removes the notification.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void unpluggedHeadphonesPauseOnlyWhilePlaying() throws Exception {
        save(playlist("Road", one));
        click(open(0).get(), R.id.play_imageButton);

        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, localPlayer().getState());
        // A second noisy broadcast while already paused changes nothing.
        app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        settle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, localPlayer().getState());
        assertFalse(PlayerService.isPlaying);
    }

    @Test
    public void spotifyTracksShowTheirAlbumImageAfterLoginAndOthersTheMissingArtwork() throws Exception {
        save(playlist("Mix", spotify("0td1PaperBoats000000003", "Paper Boats", "Mira Sol"), one));
        PlaylistActivity screen = open(0).get();
        ShadowActivity.IntentForResult cancelled = shadowOf(screen).getNextStartedActivityForResult();
        // The first login is cancelled, so tapping the Spotify track creates no Spotify player.
        shadowOf(screen).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null);
        tapTrack(screen, 0);
        assertNull(PlaylistActivity.mSpotifyPlayer);

        // Granting the login afterwards creates the player and plays the tapped track.
        grantLogin(screen);
        assertTrue(PlaylistActivity.mSpotifyPlayer.getPlaybackState().isActiveDevice);
        assertTrue(PlayerService.isPlaying);
        // The album image fetched for the Spotify track is a 64 px wide bitmap, unlike the local
        // drawable.
        assertEquals(64, ((BitmapDrawable) artwork(screen).getDrawable()).getBitmap().getWidth());

        click(screen, R.id.next_imageButton);
        assertPlays(screen, one);
        // Moving off the Spotify track replaces its image with the missing-artwork drawable.
        assertEquals(R.drawable.artwork_missing, shownResource(artwork(screen)));
    }

    @Test
    public void backOnTheScreenItShowsWhatTheServicePlays() throws Exception {
        ActivityController<PlaylistActivity> screen = playThenLeave();
        press(2);
        // Skip, then pause, while the screen is away.
        press(1);

        screen.resume();
        settle();
        assertShows(screen.get(), two);
        // On resume the screen picks up the service's current track and its paused state.
        assertEquals(R.drawable.ic_play_circle_outline_black_36dp, playIcon(screen.get()));
    }
}
