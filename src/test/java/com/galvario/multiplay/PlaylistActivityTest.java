/*
 * Drives PlaylistActivity through Robolectric as a user would: adding tracks from a picked file,
 * an audio URL or the Spotify search dialog, renaming and deleting them, and leaving the screen.
 * Each test saves playlists first, opens one by its index, acts through menu clicks and dialog
 * buttons, then checks the shown rows, the saved playlists and PlayerService's static fields. The
 * add-track chooser is addressed by position: item 0 is Spotify, item 1 a local file and item 2 a
 * URL. Rename and delete go through each row's edit button, where option 0 is Rename and option 1
 * is Delete.
 */
package com.galvario.multiplay;

import static com.galvario.multiplay.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galvario.multiplay.DataTypes.Track;
import com.spotify.sdk.android.authentication.AuthenticationClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        settle();
    }

    private static RecyclerView tracks(Activity screen) {
        return list(screen, R.id.tracks_recycler_view);
    }

    /**
     * The dialog's title is how the tests tell which alert appeared, such as "Incorrect File Type"
     * or "Offline Mode Active".
     */
    private static String alertTitle() {
        return shadowOf(dialog()).getTitle().toString();
    }

    /** Menu Add Track, then the source at item. */
    private static void addTrack(PlaylistActivity screen, int item) {
        shadowOf(screen).clickMenuItem(R.id.action_add_song);
        shadowOf(dialog()).clickOnItem(item);
    }

    /** Answers the file picker with uri. */
    private static void pick(PlaylistActivity screen, Uri uri) throws InterruptedException {
        // Takes the next activity the screen started for a result, so each pick needs its own
        // addTrack before it.
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.getAction());
        // Passing the picker's own intent lets Robolectric match it to its request code, so the
        // screen's onActivityResult sees RESULT_OK with uri as the data.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    private static void addUrl(PlaylistActivity screen, String url) throws InterruptedException {
        // The URL dialog reuses the search_editText field that the rename and search dialogs also
        // use.
        addTrack(screen, 2);
        ((EditText) dialog().findViewById(R.id.search_editText)).setText(url);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** The track row's edit button, Delete, confirmed. */
    private static void deleteTrack(Activity screen, int row) throws InterruptedException {
        // Edit option 1 is Delete, and the positive button confirms it.
        edit(tracks(screen), row, R.id.edit_track_button, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Menu Add Track, From Spotify, granted login: the search dialog. */
    private static AlertDialog search(PlaylistActivity screen) throws InterruptedException {
        // Item 0 asks for a Spotify login first, and the search dialog appears only once it is
        // granted.
        addTrack(screen, 0);
        grantLogin(screen);
        return dialog();
    }

    /**
     * Results follow the text as it is typed, with no button press, so a settle after setText is
     * enough before reading them.
     */
    private static void type(AlertDialog search, String text) throws InterruptedException {
        ((EditText) search.findViewById(R.id.search_editText)).setText(text);
        settle();
    }

    @Test
    public void openingARowShowsThePlaylistAndStartsTheService() throws Exception {
        save(playlist("Road"), playlist("Home", local("one", 1000), local("two", 1000)));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        rows(list(main, R.id.playlists_recycler_view));
        // Child 1 is "Home", the second saved playlist, which is why playlistIndex is 1 below.
        list(main, R.id.playlists_recycler_view).getChildAt(1).performClick();
        Intent tap = shadowOf(main).getNextStartedActivity();
        assertEquals(R.anim.pull_in_right, shadowOf(main).getPendingTransitionEnterAnimationResourceId());

        PlaylistActivity screen = Robolectric.buildActivity(PlaylistActivity.class, tap).setup().get();
        settle();
        assertEquals("Home", screen.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("one - Artist one", "two - Artist two"), rows(tracks(screen)));
        assertEquals("No Song Selected", text(screen, R.id.currentTrack_textView));
        assertEquals(1, PlayerService.playlistIndex);
        // Without the row's intent there is no playlist to show, so the screen finishes in
        // onCreate.
        assertTrue(Robolectric.buildActivity(PlaylistActivity.class).create().get().isFinishing());
    }

    @Test
    public void aSpotifyPlaylistStartsTheServiceOnlyAfterLoginAndAnEmptyOneShowsTheNoTracksRow() throws Exception {
        save(playlist("Mix", spotify("0hb1MorningLight0000001", "Morning Light", "The Lanterns")), playlist("Empty"));
        PlaylistActivity screen = open(0).get();
        // For a Spotify playlist the service stays at -1 until a login is granted, and then moves
        // to 0.
        assertEquals(-1, PlayerService.playlistIndex);
        grantLogin(screen);
        assertEquals(0, PlayerService.playlistIndex);

        PlaylistActivity empty = open(1).get();
        assertEquals(Collections.singletonList("No tracks yet"), rows(tracks(empty)));
    }

    @Test
    public void aPickedLocalFileIsAddedWithItsMetadataAndSaved() throws Exception {
        save(playlist("Road"));
        PlaylistActivity screen = open(0).get();
        Uri uri = Uri.fromFile(new File("/sdcard/Music/song.mp3"));
        // The shadows answer only for data sources registered in advance: 180000 ms comes from
        // MediaInfo, and artist and album come from the retriever. With no title registered, the
        // row shows the file name, giving "song.mp3 - Band".
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, uri), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(screen, uri), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(screen, uri), MediaMetadataRetriever.METADATA_KEY_ALBUM, "Live");

        addTrack(screen, 1);
        pick(screen, uri);

        assertEquals(Collections.singletonList("song.mp3 - Band"), rows(tracks(screen)));
        Track track = saved().get(0).getTracks().get(0);
        assertEquals("/sdcard/Music/song.mp3", track.getId());
        assertEquals(Track.Type.LOCAL, track.getType());
        // Checks the JSON stored under "playlists", where album and duration are written next to
        // each other.
        assertTrue(prefs().getString("playlists", "").contains("\"album\":\"Live\",\"duration\":180000"));
    }

    @Test
    public void aTrackFromAnAudioUrlIsAddedAndSaved() throws Exception {
        save(playlist("Road"));
        PlaylistActivity screen = open(0).get();
        String url = "http://example.org/live/set.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(screen, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(90000, 0));
        // The metadata is keyed by the plain url string, while the player's info is keyed by the
        // Uri's data source.
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_TITLE, "Live Set");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Band");

        addUrl(screen, url);

        assertEquals(Collections.singletonList("Live Set - Band"), rows(tracks(screen)));
        Track track = saved().get(0).getTracks().get(0);
        assertEquals(url, track.getId());
        assertEquals(Track.Type.URL, track.getType());
    }

    @Test
    public void onlyAudioFilesAndUrlsAreAdded() throws Exception {
        save(playlist("Road"));
        PlaylistActivity screen = open(0).get();

        addTrack(screen, 1);
        // A text file, an .html URL and a URL with no file extension are all refused, and the
        // final size check shows that none was saved.
        pick(screen, Uri.fromFile(new File("/sdcard/Documents/notes.txt")));
        assertEquals("Incorrect File Type", alertTitle());

        addUrl(screen, "http://example.org/index.html");
        assertEquals("Incorrect File Type", alertTitle());

        addUrl(screen, "http://example.org/download");
        assertEquals("Incorrect File Type", alertTitle());
        assertEquals(0, saved().get(0).getTracks().size());
    }

    @Test
    public void spotifySearchListsResultsAsTypedAndDoneAppendsTheSelection() throws Exception {
        save(playlist("Road", local("one", 1000)));
        PlaylistActivity screen = open(0).get();
        AlertDialog search = search(screen);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_recycler_view);

        type(search, "lanterns");
        // "lanterns" matches "The Lanterns" without regard to case. Tapping child 1 selects Night
        // Drive and colours it green, and Done then appends only that track after the existing
        // "one".
        assertEquals(Arrays.asList("Morning Light - The Lanterns", "Night Drive - The Lanterns"), rows(results));
        results.getChildAt(1).performClick();
        assertEquals(Color.GREEN, ((TextView) results.getChildAt(1).findViewById(R.id.track_textView)).getCurrentTextColor());
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(Arrays.asList("one - Artist one", "Night Drive - The Lanterns"), rows(tracks(screen)));
        Track added = saved().get(0).getTracks().get(1);
        // The stored id is the whole "spotify:track:" uri, not the bare catalogue id.
        assertEquals("spotify:track:0hb2NightDrive000000002", added.getId());
        assertEquals(Track.Type.SPOTIFY, added.getType());
    }

    @Test
    public void aSecondTapUnselectsAndABlankQueryClearsTheResults() throws Exception {
        save(playlist("Road"));
        PlaylistActivity screen = open(0).get();
        AlertDialog search = search(screen);
        RecyclerView results = (RecyclerView) search.findViewById(R.id.search_recycler_view);

        type(search, "TIDES");
        // The uppercase query still finds three catalogue tracks, because name, album and artists
        // are each matched without regard to case.
        assertEquals(3, rows(results).size());
        View row = results.getChildAt(0);
        row.performClick();
        // The second tap on the same row undoes the first, so Done below adds nothing.
        row.performClick();
        assertNotEquals(Color.GREEN, ((TextView) row.findViewById(R.id.track_textView)).getCurrentTextColor());

        type(search, "");
        // A blank query leaves one placeholder row rather than an empty list.
        assertEquals(Collections.singletonList("No results"), rows(results));
        search.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, saved().get(0).getTracks().size());
    }

    @Test
    public void aLoginInOfflineModeIsExplained() throws Exception {
        save(playlist("Road"));
        PlaylistActivity screen = open(0).get();
        addTrack(screen, 0);
        // The login answers with an error extra, which getResponse turns into an ERROR response;
        // the screen explains it and creates no player.
        answerLogin(screen, AuthenticationClient.EXTRA_ERROR, "OFFLINE_MODE_ACTIVE");
        assertEquals("Offline Mode Active", alertTitle());
        assertNull(PlaylistActivity.mSpotifyPlayer);
    }

    @Test
    public void renameChangesTheTrackTitleAndSavesIt() throws Exception {
        save(playlist("Road", local("one", 1000), local("two", 1000)));
        PlaylistActivity screen = open(0).get();
        // Rename changes only the title, so the artist "Artist two" stays in the row.
        edit(tracks(screen), 1, R.id.edit_track_button, 0);
        ((EditText) dialog().findViewById(R.id.search_editText)).setText("Second");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(Arrays.asList("one - Artist one", "Second - Artist two"), rows(tracks(screen)));
        assertEquals("Second", saved().get(0).getTracks().get(1).getTitle());
    }

    @Test
    public void deleteRemovesTheTrackAndRestartsTheServiceOnlyForTheCurrentOne() throws Exception {
        save(playlist("Road", local("one", 1000), local("two", 1000), local("three", 1000), local("four", 1000)), playlist("Home", local("five", 1000)));
        PlaylistActivity screen = open(0).get();
        // Plays "four" at index 3. Deleting "one" shifts it to index 2 and keeps it playing, so
        // prev then lands on index 1, which is "three".
        tapTrack(screen, 3);

        deleteTrack(screen, 0);
        assertEquals(Arrays.asList("two - Artist two", "three - Artist three", "four - Artist four"), rows(tracks(screen)));
        assertTrue(PlayerService.isPlaying);
        click(screen, R.id.prev_imageButton);
        assertEquals("three", text(screen, R.id.currentTrack_textView));
        assertEquals(1, PlayerService.currentTrack);

        // Row 1 is now "three", the current track, so deleting it stops playback and drops the
        // local player. Play then starts over at "two".
        deleteTrack(screen, 1);
        assertEquals(Arrays.asList("two - Artist two", "four - Artist four"), rows(tracks(screen)));
        assertEquals("four", saved().get(0).getTracks().get(1).getTitle());
        assertEquals(false, PlayerService.isPlaying);
        assertNull(localPlayer());
        click(screen, R.id.play_imageButton);
        assertEquals("two", text(screen, R.id.currentTrack_textView));
        assertTrue(PlayerService.isPlaying);

        // Deleting from another playlist leaves the service on playlist 0 and still playing.
        PlaylistActivity home = open(1).get();
        deleteTrack(home, 0);
        assertEquals(0, PlayerService.playlistIndex);
        assertTrue(PlayerService.isPlaying);
    }

    @Test
    public void backAndUpCloseTheScreenWithTheSlideAnimations() throws Exception {
        save(playlist("Road"));
        PlaylistActivity back = open(0).get();
        back.onBackPressed();
        assertTrue(back.isFinishing());
        // Back sets both slide animations, while the up button is checked only for its exit
        // animation.
        assertEquals(R.anim.pull_in_left, shadowOf(back).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.push_out_right, shadowOf(back).getPendingTransitionExitAnimationResourceId());

        PlaylistActivity up = open(0).get();
        shadowOf(up).clickMenuItem(android.R.id.home);
        assertTrue(up.isFinishing());
        assertEquals(R.anim.push_out_right, shadowOf(up).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void theBannerShowsUnlessProIsSet() throws Exception {
        save(playlist("Road"));
        assertEquals(View.VISIBLE, open(0).get().findViewById(R.id.adView).getVisibility());

        // commit writes the flag before the next open, and that new screen reads it and hides the
        // banner.
        prefs().edit().putBoolean("pro", true).commit();
        assertEquals(View.GONE, open(0).get().findViewById(R.id.adView).getVisibility());
    }
}
