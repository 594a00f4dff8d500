/*
 * Drives the launcher screen under Robolectric against playlists written straight into the shared
 * preferences, and checks both the rows shown and what is saved afterwards. Each test starts from
 * reset static state, and work still queued is drained before the next test.
 */
package com.galvario.multiplay;

import static com.galvario.multiplay.AppHost.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @After
    public void tearDown() throws Exception {
        // Runs leftover service intents, worker threads and main-looper tasks so none of them leak
        // into the next test.
        settle();
    }

    private static RecyclerView playlists(MainActivity main) {
        return list(main, R.id.playlists_recycler_view);
    }

    @Test
    public void startListsSavedPlaylistsOrTheNoPlaylistsRow() throws Exception {
        // Built with nothing saved, so onResume parses the empty-list default.
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // With nothing saved, the list shows a single placeholder row instead of staying empty.
        assertEquals(Collections.singletonList("No playlists yet"), rows(playlists(empty)));

        save(playlist("Road", local("one", 1000)), playlist("Home"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("Road", "Home"), rows(playlists(main)));
    }

    @Test
    public void addActionCreatesAndSavesAPlaylist() throws Exception {
        save(playlist("Road"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Goes through onOptionsItemSelected, which opens the title dialog.
        shadowOf(main).clickMenuItem(R.id.action_add_playlist);
        ((EditText) dialog().findViewById(R.id.search_editText)).setText("Focus");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(Arrays.asList("Road", "Focus"), rows(playlists(main)));
        // Index 1, because the new playlist is appended after the one already saved.
        assertEquals("Focus", saved().get(1).getTitle());
    }

    @Test
    public void renameAcceptsAnEmptyTitleAndKeepsWhatThePlaylistScreenSaved() throws Exception {
        save(playlist("Road"), playlist("Home"));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // The playlist screen adds a track meanwhile; back here the list is read again.
        screen.pause();
        save(playlist("Road", local("one", 1000)), playlist("Home"));
        // Resuming rereads the store, so the screen now holds the version with the track.
        screen.resume();

        // Menu item 0 is rename; the delete test uses item 1.
        edit(playlists(screen.get()), 0, R.id.edit_playlist_button, 0);
        ((EditText) dialog().findViewById(R.id.search_editText)).setText("");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();

        assertEquals(Arrays.asList("", "Home"), rows(playlists(screen.get())));
        assertEquals("", saved().get(0).getTitle());
        // The rename must save over the reread list, keeping the track that was added while the
        // screen was paused.
        assertEquals(1, saved().get(0).getTracks().size());
    }

    @Test
    public void deleteRemovesThePlaylistUntilOnlyTheNoPlaylistsRowIsLeft() throws Exception {
        save(playlist("Road"), playlist("Home"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        edit(playlists(main), 0, R.id.edit_playlist_button, 1);
        // Delete asks for confirmation, which the positive button accepts.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Collections.singletonList("Home"), rows(playlists(main)));
        assertEquals("Home", saved().get(0).getTitle());

        // After the first delete, Home has moved up to row 0.
        edit(playlists(main), 0, R.id.edit_playlist_button, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(Collections.singletonList("No playlists yet"), rows(playlists(main)));
        assertEquals(0, saved().size());
    }
}
