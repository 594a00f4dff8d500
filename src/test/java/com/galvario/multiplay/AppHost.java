package com.galvario.multiplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvario.multiplay.DataTypes.Playlist;
import com.galvario.multiplay.DataTypes.Track;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.spotify.sdk.android.authentication.AuthenticationClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Android's part around the app in a test: hands the intents the app starts to one PlayerService,
 * runs the main looper, awaits the app's worker threads, answers the Spotify login.
 */
final class AppHost {
    static PlayerService service;

    /** A fresh service and the app's static state as a new process has it. */
    static void start() throws Exception {
        PlayerService.playlistIndex = -1;
        PlayerService.currentTrack = 0;
        PlayerService.isPlaying = false;
        PlaylistActivity.mCurrentTrack = 0;
        PlaylistActivity.mSpotifyPlayer = null;
        Field player = PlayerService.class.getDeclaredField("mLocalPlayer");
        player.setAccessible(true);
        player.set(null, null);
        service = Robolectric.buildService(PlayerService.class).create().get();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Until nothing is left: started intents to the service, worker threads, the main looper. Work
     * that never ends (a loop between threads) fails.
     */
    static void settle() throws InterruptedException {
        boolean busy = true;
        for (int round = 0; busy; round++) {
            org.junit.Assert.assertTrue("the app never settles", round < 50);
            busy = false;
            Intent intent;
            while ((intent = shadowOf(app()).getNextStartedService()) != null) {
                if (shadowOf(service).isStoppedBySelf()) {
                    service.onDestroy();
                    service = Robolectric.buildService(PlayerService.class).create().get();
                }
                service.onStartCommand(intent, 0, 0);
                busy = true;
            }
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Thread-") && thread.isAlive()) {
                    thread.join(5000);
                    busy = true;
                }
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                busy = true;
            }
        }
    }

    /** Opens the playlist screen on the saved playlist at index, as a row tap does. */
    static ActivityController<PlaylistActivity> open(int index) throws InterruptedException {
        ActivityController<PlaylistActivity> screen = Robolectric.buildActivity(PlaylistActivity.class,
                new Intent(app(), PlaylistActivity.class).putExtra("playlistIndex", index)).setup();
        settle();
        return screen;
    }

    static void click(Activity screen, int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settle();
    }

    /** Taps the playlist screen's track row, as the user picks a track to play. */
    static void tapTrack(Activity screen, int row) throws InterruptedException {
        rows(list(screen, R.id.tracks_recycler_view));
        list(screen, R.id.tracks_recycler_view).getChildAt(row).performClick();
        settle();
    }

    /** The MediaPlayer that PlayerService plays LOCAL and URL tracks with, or null. */
    static ShadowMediaPlayer localPlayer() throws Exception {
        Field player = PlayerService.class.getDeclaredField("mLocalPlayer");
        player.setAccessible(true);
        return player.get(null) == null ? null : shadowOf((android.media.MediaPlayer) player.get(null));
    }

    static DataSource source(Track track) {
        return DataSource.toDataSource(app(), Uri.fromFile(new java.io.File(track.getId())));
    }

    static int shownResource(android.widget.ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static RecyclerView list(Activity activity, int id) {
        return (RecyclerView) activity.findViewById(id);
    }

    static void save(Playlist... playlists) {
        prefs().edit().putString("playlists", new Gson().toJson(Arrays.asList(playlists))).commit();
    }

    static List<Playlist> saved() {
        return new Gson().fromJson(prefs().getString("playlists", "[]"), new TypeToken<List<Playlist>>(){}.getType());
    }

    static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("MultiPlay", Context.MODE_PRIVATE);
    }

    static Playlist playlist(String title, Track... tracks) {
        Playlist playlist = new Playlist(title);
        for (Track track : tracks) {
            playlist.addTrack(track);
        }
        return playlist;
    }

    /** A local file that the device can play for durationMs. */
    static Track local(String title, int durationMs) {
        String path = "/sdcard/Music/" + title + ".mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.fromFile(new java.io.File(path))),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return new Track(path, title, "Artist " + title, "Album", durationMs, Track.Type.LOCAL);
    }

    /** A catalogue track of the Web API stand-in. */
    static Track spotify(String id, String title, String artist) {
        return new Track("spotify:track:" + id, title, artist, "Album", 200, Track.Type.SPOTIFY);
    }

    /** Answers the pending login as the login activity would, with one extra. */
    static void answerLogin(Activity activity, String extra, String value) throws InterruptedException {
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(AuthenticationClient.ACTION_LOGIN, login.intent.getAction());
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra(extra, value));
        settle();
    }

    static void grantLogin(Activity activity) throws InterruptedException {
        answerLogin(activity, AuthenticationClient.EXTRA_ACCESS_TOKEN, "token");
    }

    /** Clicks the edit button of a list's row, then the edit menu's item. */
    static void edit(RecyclerView list, int row, int button, int item) {
        rows(list);
        list.getChildAt(row).findViewById(button).performClick();
        shadowOf(dialog()).clickOnItem(item);
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The texts of a list's rows, each row's first TextView with text. */
    static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(firstText(list.getChildAt(i)));
        }
        return rows;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = firstText(group.getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
