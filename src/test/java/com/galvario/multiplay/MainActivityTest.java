package com.galvario.multiplay;

import static com.galvario.multiplay.AppHost.*;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() throws Exception {
        start();
    }

    @Test
    public void startListsSavedPlaylistsOrTheNoPlaylistsRow() throws Exception {
        MainActivity empty = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(Collections.singletonList("No playlists yet"), rows((RecyclerView) empty.findViewById(R.id.playlists_recycler_view)));

        save(playlist("Road", local("one", 1000)), playlist("Home"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals(Arrays.asList("Road", "Home"), rows((RecyclerView) main.findViewById(R.id.playlists_recycler_view)));
    }
}
