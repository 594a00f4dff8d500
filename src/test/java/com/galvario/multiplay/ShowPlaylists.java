package com.galvario.multiplay;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as the launcher does and prints the rows it shows. The system
 * property "playlists" (the saved JSON) stands for what earlier runs of the app saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowPlaylists {
    @Test
    public void show() {
        String saved = System.getProperty("playlists");
        if (saved != null) {
            AppHost.prefs().edit().putString("playlists", saved).commit();
        }
        Intent launch = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(main.getTitle());
        for (String row : AppHost.rows((RecyclerView) main.findViewById(R.id.playlists_recycler_view))) {
            System.out.println("  " + row);
        }
    }
}
