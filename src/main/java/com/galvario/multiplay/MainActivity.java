/*
 * Shows the playlists stored as one JSON array in the app's private preferences, and appends new
 * ones. The stored list is read again on every resume and handed to a fresh adapter. Adding a
 * playlist goes through that adapter and then writes the whole list back under the same key.
 */
package com.galvario.multiplay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.galvario.multiplay.DataTypes.Playlist;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Launcher screen: the saved playlists, and an action that adds a new one.
 */
public class MainActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView;
    private PlaylistsAdapter mAdapter;
    /**
     * The list the adapter was built with; addPlaylist saves this same object after adding through
     * the adapter.
     */
    private List<Playlist> mPlaylists;
    private SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mSharedPreferences = getSharedPreferences("MultiPlay", Context.MODE_PRIVATE);

        mRecyclerView = (RecyclerView) findViewById(R.id.playlists_recycler_view);
        // Tells RecyclerView that adapter changes don't alter its own size, so adding a row
        // doesn't need a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Reloads the saved list, so what PlaylistActivity saved shows here.
     */
    @Override
    public void onResume() {
        super.onResume();
        Gson gson = new Gson();
        // With nothing stored, the default is the JSON of an empty list, so Gson yields an empty
        // list rather than null.
        mPlaylists = gson.fromJson(mSharedPreferences.getString("playlists", gson.toJson(new ArrayList<Playlist>())),
                new TypeToken<List<Playlist>>(){}.getType());
        // A new adapter on each resume, so rows built from an older read never linger.
        mAdapter = new PlaylistsAdapter(mPlaylists, this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_playlist) {
            addPlaylist();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks for a title, then adds the playlist and saves the whole list.
     */
    public void addPlaylist() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Playlist");
        final View viewInflated = getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        final EditText input = (EditText) viewInflated.findViewById(R.id.search_editText);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(viewInflated);

        builder.setPositiveButton("Add", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The title is taken as typed, an empty one included.
                mAdapter.addItem(new Playlist(input.getText().toString()));
                Gson gson = new Gson();
                // The whole list is serialized and replaces the stored string; apply writes it to
                // disk in the background.
                mSharedPreferences.edit().putString("playlists", gson.toJson(mPlaylists)).apply();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }
}
