/*
 * Shows one saved playlist, lets the user add tracks from a Spotify search, a local file picker or
 * a typed URL, and drives playback by sending action intents to PlayerService while showing the
 * current track in its own views. Every playlist is stored as one Gson JSON list under "playlists"
 * in the "MultiPlay" preferences. The screen edits the entry at its own index and writes the whole
 * list back. Spotify use needs a login round trip: spotifyAuth opens login with a request code,
 * and onActivityResult sets up the shared Spotify player, then acts on that code. Whenever the
 * service holds another playlist, each playback command is preceded by stop, startforeground with
 * this index, and stopforeground.
 */
package com.galvario.multiplay;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galvario.multiplay.DataTypes.Playlist;
import com.galvario.multiplay.DataTypes.Track;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.spotify.sdk.android.authentication.AuthenticationClient;
import com.spotify.sdk.android.authentication.AuthenticationRequest;
import com.spotify.sdk.android.authentication.AuthenticationResponse;
import com.spotify.sdk.android.player.Config;
import com.spotify.sdk.android.player.ConnectionStateCallback;
import com.spotify.sdk.android.player.Player;
import com.spotify.sdk.android.player.PlayerEvent;
import com.spotify.sdk.android.player.Spotify;
import com.spotify.sdk.android.player.SpotifyPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import kaaes.spotify.webapi.android.SpotifyApi;
import kaaes.spotify.webapi.android.SpotifyService;
import kaaes.spotify.webapi.android.models.Image;

import retrofit.RetrofitError;

import wseemann.media.FFmpegMediaMetadataRetriever;

/**
 * The Spotify notification and connection callbacks only log here. ArtworkReceiver is how
 * getArtwork hands back a cover bitmap, or null when there is none.
 */
public class PlaylistActivity extends AppCompatActivity implements Player.NotificationCallback, ConnectionStateCallback, ArtworkReceiver {

    /**
     * Passed both to every AuthenticationRequest and to the player Config built from the returned
     * token.
     */
    private static final String CLIENT_ID = "YOUR_SPOTIFY_CLIENT_ID";
    /**
     * The redirect URI sent with every login request built in spotifyAuth.
     */
    private static final String REDIRECT_URI = "multiplay://spotify-callback";

    /**
     * After login, a result with this code opens the Spotify search dialog through continueSearch.
     */
    private static final int SEARCH_REQUEST_CODE = 36;
    /**
     * The file picker result handled in the second branch of onActivityResult. It is kept below
     * 1000 so that it is never read as a play request.
     */
    private static final int FILE_SELECT_CODE = 420;
    /**
     * Used from onCreate when the service holds no playlist but this one has Spotify tracks. After
     * login, the player is set up and the service is started on this playlist.
     */
    private static final int PRE_AUTH_CODE = 710;
    /**
     * Offset for play requests. doSpotifyAuth(3) sends code 1003, and onActivityResult reads any
     * code of 1000 or more as startPlaylist(code - 1000). Every other request code here must stay
     * below 1000, or it would be taken as a track index.
     */
    private static final int PLAY_REQUEST_DIFFERENCE = 1000;

    /**
     * Used when the service already holds this playlist. After login, only the Spotify player is
     * set up and no service intent is sent.
     */
    private static final int PRE_AUTH_CODE_NO_SERVICE = 28;

    /**
     * Static, so PlayerService can set it too. Each screen starts at 0, and onResume takes the
     * service's track while the service holds this playlist.
     */
    public static int mCurrentTrack = 0;
    private int mCurrentTrackPosition = 0;
    /**
     * This screen's own view of the playback state. toggleMusic uses it to choose pause or play,
     * and onResume copies it from PlayerService.isPlaying when the service holds this playlist.
     */
    private boolean isPlaying = false;
    private ImageView mArtworkView;

    private TextView mCurrentArtistTextView;
    private AutoResizeTextView mCurrentTrackTextView;
    private MediaPlayer mLocalPlayer;
    private ImageButton mPlayPauseButton;
    private ImageButton mNextButton;
    private ImageButton mPrevButton;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private TrackListAdapter mAdapter;

    /**
     * The element of mPlaylists at mPlaylistIndex. The track adapter and the search adapter share
     * it, and savePlaylists puts it back into that slot.
     */
    private Playlist mPlaylist;
    /**
     * Compared with PlayerService.playlistIndex throughout the file to tell whether the service is
     * already playing this playlist, with -1 there meaning it holds none.
     */
    int mPlaylistIndex;
    /**
     * The full list read from preferences in onCreate. It must be kept whole, because
     * savePlaylists serializes all of it and not only the current playlist.
     */
    private List<Playlist> mPlaylists;
    private SharedPreferences mSharedPreferences;

    /**
     * Static and set only by the first successful player initialization. Later logins reuse it, so
     * its callbacks stay tied to the screen that first created it.
     */
    public static Player mSpotifyPlayer;

    /**
     * Assigned in onCreate, so it points at the most recently created playlist screen.
     */
    public static PlaylistActivity currentPlaylistActivity;

    /**
     * Holds the Spotify search dialog from continueSearch so that onPause can dismiss it.
     */
    private AlertDialog mDialog;

    /**
     * Reads the stored playlists, picks the one named by the "playlistIndex" extra, binds the
     * views and buttons, and then decides whether a Spotify login or a service start is needed
     * before anything plays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same preferences file holds both the pro flag and the serialized playlists.
        mSharedPreferences = getSharedPreferences("MultiPlay", Context.MODE_PRIVATE);

        // Both layouts are bound with the same view IDs below, and onResume expects an adView in
        // each of them.
        if (mSharedPreferences.getBoolean("pro", false)) {
            setContentView(R.layout.activity_playlist_pro);
        } else {
            setContentView(R.layout.activity_playlist);
        }

        currentPlaylistActivity = this;

        // getSupportActionBar can return null, for example under a theme with no action bar, and
        // the exception is caught here only for the up arrow.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException npex) {
            npex.printStackTrace();
        }

        // Get preferences
        Gson gson = new Gson();
        // When the key is absent, the default is the JSON of an empty list, so a first run gives
        // an empty list rather than null. The TypeToken makes Gson build Playlist objects instead
        // of generic maps.
        mPlaylists = gson.fromJson(mSharedPreferences.getString("playlists", gson.toJson(new ArrayList<Track>())),
                new TypeToken<List<Playlist>>(){}.getType());

        // Get current playlist
        int id = getIntent().getIntExtra("playlistIndex", -1);
        // With no index extra there is no playlist to show, so the screen closes before any view
        // is bound.
        if (id == -1) {
            finish();
            return;
        } else {
            // The id is used directly as a list position, so it must lie within the stored list.
            mPlaylist = mPlaylists.get(id);
            getSupportActionBar().setTitle(mPlaylist.getTitle());
            mPlaylistIndex = id;
            // A fresh screen always starts at the first track. onResume then replaces this with
            // the service's track if the service holds this playlist.
            mCurrentTrack = 0;
        }

        // Configure RecyclerView
        mRecyclerView = (RecyclerView) findViewById(R.id.tracks_recycler_view);
        // The same Playlist object goes to the adapter below, so a later addTrack followed by
        // notifyDataSetChanged is enough to show a new row.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new TrackListAdapter(mPlaylist, this);
        mRecyclerView.setAdapter(mAdapter);

        mCurrentTrackTextView = (AutoResizeTextView) findViewById(R.id.currentTrack_textView);
        mCurrentArtistTextView = (TextView) findViewById(R.id.currentArtist_textView);
        mPlayPauseButton = (ImageButton) findViewById(R.id.play_imageButton);
        mNextButton = (ImageButton) findViewById(R.id.next_imageButton);
        mPrevButton = (ImageButton) findViewById(R.id.prev_imageButton);
        mArtworkView = (ImageView) findViewById(R.id.artworkImageView);

        // With an empty playlist, the button does nothing. Otherwise it toggles first and then, if
        // the title still shows the "No Song Selected" text, fills in track 0 and its artwork.
        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlaylist.getTracks().size() > 0) {
                    toggleMusic();

                    // The text comparison is the only signal here that no track has been shown
                    // yet. Any change to that placeholder text must be matched in this check.
                    if (mCurrentTrackTextView.getText().toString().equals("No Song Selected")) {
                        PlaylistActivity.mCurrentTrack = 0;

                        resetTextView();

                        mCurrentTrackTextView.setText(mPlaylist.getTracks().get(0).getTitle());
                        mCurrentArtistTextView.setText(mPlaylist.getTracks().get(0).getArtist());
                        getArtwork(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack), PlaylistActivity.this);
                    }
                }
            }
        });

        // Skips ahead through the service and moves the visible track forward, wrapping past the
        // end.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlaylist.getTracks().size() > 0) {
                    // The service holds another playlist or none (-1). It is stopped and started
                    // again on this playlist index, then taken out of the foreground, so the next
                    // command applies to this list.
                    if (PlayerService.playlistIndex != mPlaylistIndex) {
                        Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                        intent.setAction("com.galvario.multiplay.stop");
                        PlaylistActivity.this.startService(intent);

                        intent = new Intent(PlaylistActivity.this, PlayerService.class);
                        intent.setAction("com.galvario.multiplay.startforeground");
                        intent.putExtra("playlistIndex", mPlaylistIndex);
                        PlaylistActivity.this.startService(intent);

                        intent = new Intent(PlaylistActivity.this, PlayerService.class);
                        intent.setAction("com.galvario.multiplay.stopforeground");
                        PlaylistActivity.this.startService(intent);
                    }

                    // The next command is sent before the screen's own index moves. The service
                    // steps its own track, and this screen repeats the same step with the same
                    // wrap rule.
                    Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                    intent.setAction("com.galvario.multiplay.action.next");
                    PlaylistActivity.this.startService(intent);
                    isPlaying = true;

                    // Update UI
                    PlaylistActivity.this.runOnUiThread(new Runnable() {
                        // runOnUiThread runs at once when called from the click thread. Example
                        // with 3 tracks: index 1 becomes 2, while index 2 fails 2+1<3 and wraps to
                        // 0.
                        @Override
                        public void run() {
                            // Switch track
                            if (mCurrentTrack + 1 < mPlaylist.getTracks().size()) {
                                ++mCurrentTrack;

                                resetTextView();

                                mCurrentTrackTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getTitle());
                                mCurrentArtistTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getArtist());
                                getArtwork(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack), PlaylistActivity.this);
                            } else {
                                // Reset to first track in queue
                                mCurrentTrack = 0;

                                resetTextView();

                                mCurrentTrackTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getTitle());
                                mCurrentArtistTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getArtist());
                                getArtwork(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack), PlaylistActivity.this);
                            }
                            mPlayPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_black_36dp);
                        }
                    });
                }
            }
        });

        // Mirror of the next button: it re-points the service if needed, sends prev, and moves the
        // visible track back.
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mPlaylist.getTracks().size() > 0) {
                    // The same stop, startforeground, stopforeground sequence as for next, so prev
                    // acts on this playlist.
                    if (PlayerService.playlistIndex != mPlaylistIndex) {
                        Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                        intent.setAction("com.galvario.multiplay.stop");
                        PlaylistActivity.this.startService(intent);

                        intent = new Intent(PlaylistActivity.this, PlayerService.class);
                        intent.setAction("com.galvario.multiplay.startforeground");
                        intent.putExtra("playlistIndex", mPlaylistIndex);
                        PlaylistActivity.this.startService(intent);

                        intent = new Intent(PlaylistActivity.this, PlayerService.class);
                        intent.setAction("com.galvario.multiplay.stopforeground");
                        PlaylistActivity.this.startService(intent);
                    }

                    Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                    intent.setAction("com.galvario.multiplay.action.prev");
                    PlaylistActivity.this.startService(intent);
                    isPlaying = true;

                    // Update UI
                    PlaylistActivity.this.runOnUiThread(new Runnable() {
                        // Example with 3 tracks: index 0 gives -1<0 and wraps to 2, while index 2
                        // becomes 1.
                        @Override
                        public void run() {
                            // Switch track
                            if (mCurrentTrack - 1 < 0) {
                                mCurrentTrack = mPlaylist.getTracks().size() - 1;

                                resetTextView();

                                mCurrentTrackTextView.setText(mPlaylist.getTracks().get(mPlaylist.getTracks().size() - 1).getTitle());
                                mCurrentArtistTextView.setText(mPlaylist.getTracks().get(mPlaylist.getTracks().size() - 1).getArtist());
                                getArtwork(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack), PlaylistActivity.this);
                            } else {
                                --mCurrentTrack;

                                resetTextView();

                                mCurrentTrackTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getTitle());
                                mCurrentArtistTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getArtist());
                                getArtwork(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack), PlaylistActivity.this);
                            }
                            mPlayPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_black_36dp);
                        }
                    });
                }
            }
        });

        // A single Spotify track is enough to require a login before playback, so the scan stops
        // at the first one found.
        boolean containsSpotify = false;

        for (int i = 0; i < mPlaylist.getTracks().size(); ++i) {
            if (mPlaylist.getTracks().get(i).getType() == Track.Type.SPOTIFY) {
                containsSpotify = true;
                break;
            }
        }

        // The first case only needs the Spotify player for a playlist the service already holds.
        // The second logs in first, and onActivityResult then starts the service. The third starts
        // the service at once with no Spotify. If the service holds a different playlist, nothing
        // is sent here, and the playback handlers re-point it on first use.
        if (PlayerService.playlistIndex == mPlaylistIndex && containsSpotify) {
            spotifyAuth(PRE_AUTH_CODE_NO_SERVICE);
        } else if (containsSpotify && PlayerService.playlistIndex == -1) {
            spotifyAuth(PRE_AUTH_CODE);
        } else if (PlayerService.playlistIndex == -1) {
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("com.galvario.multiplay.startforeground");
            intent.putExtra("playlistIndex", mPlaylistIndex);
            startService(intent);
        }
    }

    /**
     * Each time the screen returns, it syncs its track, labels and play icon from the service when
     * the service holds this playlist, and then requests an ad.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The size check matters because PlayerService.currentTrack is used as a position in this
        // playlist's tracks.
        if (PlayerService.playlistIndex == mPlaylistIndex && mPlaylist.getTracks().size() != 0) {
            mCurrentTrack = PlayerService.currentTrack;
            mCurrentTrackTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getTitle());
            mCurrentArtistTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getArtist());
            getArtwork(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack), PlaylistActivity.this);

            // The play icon is made to match the service's state, so a pause made elsewhere, such
            // as from the notification, shows correctly.
            if (PlayerService.isPlaying) {
                isPlaying = true;
                mPlayPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_black_36dp);
            } else {
                isPlaying = false;
                mPlayPauseButton.setImageResource(R.drawable.ic_play_circle_outline_black_36dp);
            }

            // While this screen shows the playlist, the service is asked to leave the foreground.
            // onPause sends restartforeground when the screen goes away.
            if (PlayerService.playlistIndex != -1) {
                Intent intent = new Intent(this, PlayerService.class);
                intent.setAction("com.galvario.multiplay.stopforeground");
                startService(intent);
            }
        }

        // A fresh ad request is built and loaded on every resume, not only on the first.
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID")
                .build();

        mAdView.loadAd(adRequest);
    }

    /**
     * Closes the search dialog and, if the service holds any playlist, asks it to return to the
     * foreground once this screen is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Only the Spotify search dialog is stored in mDialog. The add-track and URL dialogs are
        // not dismissed here.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (PlayerService.playlistIndex != -1) {
            Intent intent = new Intent(this, PlayerService.class);
            intent.setAction("com.galvario.multiplay.restartforeground");
            startService(intent);
        }
    }

    /**
     * The playlist menu includes the add-song action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_playlist, menu);
        return true;
    }

    /**
     * Handles the up arrow and the add-track chooser. Any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            // The up arrow closes the screen with the same slide animation as onBackPressed.
            case android.R.id.home:
                Log.i("MenuSelection", "Back");
                finish();
                overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
                result = true;
                break;
            case R.id.action_add_song:
                // The order of these labels must match the case numbers below: 0 for Spotify, 1
                // for a local file, 2 for a URL.
                final String[] items = new String[] {"From Spotify", "From Local Files", "From URL"};

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Add Track")
                        .setItems(items, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                // Spotify goes through a login first, because the search needs a
                                // fresh access token from onActivityResult.
                                switch (item) {
                                    case 0:
                                        spotifySearch();
                                        break;
                                    case 1:
                                        localSearch();
                                        break;
                                    case 2:
                                        urlGrab();
                                    default:
                                        break;
                                }
                            }
                        }).show();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * The pull-in and push-out animation is set after finishing so that the back gesture slides
     * the same way as the up arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * No search happens here. Login returns with SEARCH_REQUEST_CODE, and onActivityResult then
     * calls continueSearch with the token.
     */
    public void spotifySearch() {
        spotifyAuth(SEARCH_REQUEST_CODE);
    }

    /**
     * Builds a dialog with a text field and a result list that runs a Spotify track search on each
     * edit. Done adds the selected results to this playlist and saves them.
     */
    public void continueSearch(String accessToken) {
        // The token from the login response authorizes the Web API calls made through this
        // service.
        SpotifyApi api = new SpotifyApi();
        api.setAccessToken(accessToken);
        final SpotifyService spotify = api.getService();

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Search Spotify");
        // The dialog layout is inflated with no parent, because the AlertDialog becomes its
        // container through setView.
        final RelativeLayout viewInflated = (RelativeLayout) getLayoutInflater().inflate(R.layout.dialog_search, null);
        final EditText input = (EditText) viewInflated.findViewById(R.id.search_editText);

        RecyclerView recyclerView = (RecyclerView) viewInflated.findViewById(R.id.search_recycler_view);
        final RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter receives this playlist, and the Done button reads the chosen rows back from
        // it through getSelectedTracks.
        final SearchAdapter adapter = new SearchAdapter(mPlaylist, this);
        recyclerView.setAdapter(adapter);

        // Set up a 'Listener' to update the search as the text is changed
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change starts its own thread for the network search. Results are
                // applied to the adapter on the UI thread, only while the text is still the one
                // they were searched for.
                final String query = s.toString();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty query sends no request and clears the result list instead.
                        if (!query.equals("")) {
                            try {
                                // Do search
                                List<kaaes.spotify.webapi.android.models.Track> results = spotify.searchTracks(query).tracks.items;
                                // Converts each Web API result into the app's Track type, so that
                                // results can go straight into a Playlist.
                                final ArrayList<Track> convertedResults = new ArrayList<Track>();
                                for (kaaes.spotify.webapi.android.models.Track t : results) {
                                    // Only the first listed artist is kept. The cast is applied
                                    // before dividing, so a duration_ms of 215000 gives 215
                                    // seconds.
                                    convertedResults.add(new Track(t.uri, t.name, t.artists.get(0).name, t.album.name, (int) t.duration_ms / 1000, Track.Type.SPOTIFY));
                                }

                                Log.d("convertedResults", convertedResults.toString());
                                PlaylistActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Results from an older, slower request are dropped when
                                        // the field has changed since, which stops them from
                                        // replacing newer results.
                                        if (query.equals(input.getText().toString()))
                                            adapter.setResults(convertedResults);
                                    }
                                });

                            } catch (RetrofitError re) {
                                // A failed request only logs, and the list keeps whatever results
                                // it showed before.
                                re.printStackTrace();
                            }
                        } else { // Input is blank
                            // A new empty list clears the shown results on the UI thread, because
                            // adapters must be changed there.
                            final ArrayList<Track> convertedResults = new ArrayList<Track>();
                            PlaylistActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    adapter.setResults(convertedResults);
                                }
                            });
                        }
                    }
                }).start();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The field takes plain single-line text for the search query.
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(viewInflated);

        // Set Positive 'Done' Button
        builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            // Every selected track is appended to the shared playlist. The adapter is refreshed
            // and the list is written to preferences once after the loop.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tracks already in the playlist are not checked here, so selecting the same
                // result twice adds it twice.
                List<Track> newTracks = adapter.getSelectedTracks();
                for (Track t : newTracks) {
                    mPlaylist.addTrack(t);
                    mPlaylists.set(mPlaylistIndex, mPlaylist);
                }
                mAdapter.notifyDataSetChanged();
                dialog.dismiss();
                // Saving after dismiss is still safe, because savePlaylists only writes mPlaylist
                // into slot mPlaylistIndex and serializes the list.
                savePlaylists();
            }
        });

        // Set Negative 'Cancel' Button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Kept so that onPause can dismiss this dialog if the screen goes to the background while
        // it is open.
        mDialog = builder.show();
        Log.i("DidItShow", "yerp");
    }

    /**
     * Asks for an address, checks that its MIME type is audio, reads duration and tags, and
     * appends a URL track to the playlist.
     */
    public void urlGrab() {
        // Dialog box to get URL
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Track from URL");
        final View viewInflated = getLayoutInflater().inflate(R.layout.dialog_edittext, null);
        final EditText input = (EditText) viewInflated.findViewById(R.id.search_editText);

        // The sample address is preselected so that typing replaces it entirely.
        input.setText("http://example.org/track.mp3");
        input.selectAll();
        // This sets only the URI variation flag, without a class flag, as the field's input type.
        input.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
        builder.setView(viewInflated);

        // Set Positive 'Add Song' Button
        builder.setPositiveButton("Add Track", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text typed in the field is used both as the playback source and as the
                // stored track id.
                String url_string = input.getText().toString();
                Uri uri = Uri.parse(url_string);

                // Only types whose first five characters are "audio" pass, so "audio/mpeg" is
                // accepted and "video/mp4" shows the alert below.
                if (FileUtils.getMimeType(getApplicationContext(), uri).substring(0, 5).equals("audio")) {
                    // Get info about track
                    try {
                        // MediaPlayer supplies the duration, and the FFmpeg retriever reads the
                        // tags from the same address. Each is released once its values are read.
                        MediaPlayer mp = MediaPlayer.create(PlaylistActivity.this, uri);
                        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
                        mmr.setDataSource(url_string);

                        int duration = mp.getDuration();
                        String artist = mmr.extractMetadata("artist");
                        String album = mmr.extractMetadata("album");
                        String title = mmr.extractMetadata("title");
                        mp.release();
                        mmr.release();

                        if (title == null && url_string.contains("/")) {
                            title = url_string.substring(url_string.lastIndexOf("/") + 1);
                        }

                        // The typed address is stored as the track id, so playback later reads the
                        // same URL.
                        mPlaylist.addTrack(new Track(url_string, title, artist, album, duration, Track.Type.URL));
                        mAdapter.notifyDataSetChanged();
                        savePlaylists();

                    } catch (Exception ex) {
                        // Any failure while probing the stream only shows a toast, and the
                        // playlist is left unchanged.
                        ex.printStackTrace();
                        Toast.makeText(PlaylistActivity.this, "Could not add the track.", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                } else {
                    // Display alert
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlaylistActivity.this);
                    // Not cancelable, so the user must press OK to close it.
                    builder.setTitle("Incorrect File Type")
                            .setMessage("Only audio files can be added to playlists.")
                            .setCancelable(false)
                            .setPositiveButton("OK", null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }

                // Runs on every path, so the input dialog closes whether the add worked, failed or
                // was refused.
                dialog.dismiss();
            }
        });

        // Set Negative 'Cancel' Button
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Opens a system picker for openable audio content. The chosen file comes back to
     * onActivityResult under FILE_SELECT_CODE.
     */
    public void localSearch() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("audio/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            // A chooser is shown even when only one app can handle the request. When none can, the
            // exception below shows a toast.
            startActivityForResult(Intent.createChooser(intent, "Select a Track"), FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Please install a File Manager.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the Spotify login screen for a token response. The request code is what
     * onActivityResult later uses to choose what to do with the token.
     */
    public void spotifyAuth(int ReqCode) {
        AuthenticationRequest.Builder builder = new AuthenticationRequest.Builder(CLIENT_ID, AuthenticationResponse.Type.TOKEN, REDIRECT_URI);
        // "streaming" is needed to play tracks through the SDK player, and "user-read-private"
        // reads the user's account details.
        builder.setScopes(new String[]{"user-read-private", "streaming"});
        AuthenticationRequest request = builder.build();
        AuthenticationClient.openLoginActivity(this, ReqCode, request);
    }

    /**
     * Handles two kinds of results: Spotify login responses, which are told apart by request code,
     * and the local file picker.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Every Spotify code shares one branch. A code of 1000 or more is a play request from
        // doSpotifyAuth, which is why the fixed codes stay below 1000.
        if (requestCode == SEARCH_REQUEST_CODE ||
                requestCode == PRE_AUTH_CODE ||
                requestCode == PRE_AUTH_CODE_NO_SERVICE || requestCode >= PLAY_REQUEST_DIFFERENCE) {
            // Spotify
            final AuthenticationResponse response = AuthenticationClient.getResponse(resultCode, intent);

            Log.i("PlaylistActivity", "got here");
            // Only a token response goes on. A cancel or any error other than offline mode is
            // ignored without a message.
            if (response.getType() == AuthenticationResponse.Type.TOKEN) {
                // The player is built from the new access token and this app's client id.
                Config playerConfig = new Config(this, response.getAccessToken(), CLIENT_ID);

                // Initialization is asynchronous, so all follow-up work waits in onInitialized.
                Spotify.getPlayer(playerConfig, this, new SpotifyPlayer.InitializationObserver() {
                    @Override
                    public void onInitialized(SpotifyPlayer spotifyPlayer) {
                        // Only the first player is kept and given callbacks. Later logins reuse
                        // the stored player, so the callbacks stay on the screen that first
                        // created it.
                        if (mSpotifyPlayer == null) {
                            mSpotifyPlayer = spotifyPlayer;
                            mSpotifyPlayer.addConnectionStateCallback(PlaylistActivity.this);
                            mSpotifyPlayer.addNotificationCallback(PlaylistActivity.this);
                        }

                        // Routes by the original code. Search opens the dialog with the token,
                        // play requests start the encoded track, PRE_AUTH_CODE starts the service,
                        // and PRE_AUTH_CODE_NO_SERVICE needs nothing more.
                        if (requestCode == SEARCH_REQUEST_CODE) {
                            continueSearch(response.getAccessToken());
                        } else if (requestCode >= PLAY_REQUEST_DIFFERENCE) {
                            // For example, code 1004 starts the track at index 4 of this playlist.
                            startPlaylist(requestCode - PLAY_REQUEST_DIFFERENCE);
                        } else if (requestCode == PRE_AUTH_CODE) {
                            // The service starts on this playlist and then leaves the foreground
                            // while this screen is showing.
                            Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                            intent.setAction("com.galvario.multiplay.startforeground");
                            intent.putExtra("playlistIndex", mPlaylistIndex);
                            PlaylistActivity.this.startService(intent);

                            intent = new Intent(PlaylistActivity.this, PlayerService.class);
                            intent.setAction("com.galvario.multiplay.stopforeground");
                            PlaylistActivity.this.startService(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("PlaylistActivity", "Could not initialize player: " + throwable.getMessage());
                    }
                });
            } else if (response.getType() == AuthenticationResponse.Type.ERROR &&
                    response.getError().equals("OFFLINE_MODE_ACTIVE")) {
                // This offline case is the only login error shown to the user.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Offline Mode Active")
                        .setMessage("You can not listen to Spotify tracks while the Spotify App is in offline mode.")
                        .setCancelable(false)
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }else if (requestCode == FILE_SELECT_CODE && resultCode == RESULT_OK) {
            // Get the Uri of the selected file
            Uri uri = intent.getData();
            // Only a RESULT_OK picker result reaches here, so the intent carries the chosen file's
            // URI.
            Log.d("ContentValues", "File Uri: " + uri.toString());

            // Get the path
            String path = FileUtils.getPath(this, uri);

            // Get info about track
            MediaPlayer mp = MediaPlayer.create(this, uri);
            // Both the player and the retriever are created before the MIME check, so the else
            // branch releases the player and the end of the block releases the retriever.
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(getApplicationContext(), uri);

            // The same five-character "audio" prefix test as in urlGrab.
            if (FileUtils.getMimeType(getApplicationContext(), uri).substring(0, 5).equals("audio")) {
                int duration = mp.getDuration();
                String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                String album = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
                String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                mp.release();

                // FileUtils.getPath can return null, so the file-name fallback is only tried when
                // there is a path containing a slash. Otherwise the title may stay null.
                if (title == null && path != null && path.contains("/")) {
                    title = path.substring(path.lastIndexOf("/") + 1);
                }

                // The resolved file path, not the content URI, is stored as the track id.
                mPlaylist.addTrack(new Track(path, title, artist, album, duration, Track.Type.LOCAL));
                mAdapter.notifyDataSetChanged();
                savePlaylists();
                Log.d("ContentValues", "File Path: " + path);
            } else {
                // Only the player is released here. The retriever is released after the if-else
                // for both outcomes.
                if (mp != null)
                    mp.release();
                // Display alert
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Incorrect File Type")
                        .setMessage("Only audio files can be added to playlists.")
                        .setCancelable(false)
                        .setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }

            // Releasing the retriever is declared as able to throw IOException here. It is logged
            // and ignored.
            try {
                mmr.release();
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
        }
    }

    /**
     * Plays the track at the given position through the service and updates the labels, artwork
     * and icon at once. The index must be a valid position in this playlist's tracks.
     */
    public void startPlaylist(int index) {
        Track track = mPlaylist.getTracks().get(index);

        // The service is re-pointed first, so the toggle with a trackIndex applies to this
        // playlist.
        if (PlayerService.playlistIndex != mPlaylistIndex) {
            Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
            intent.setAction("com.galvario.multiplay.stop");
            PlaylistActivity.this.startService(intent);

            intent = new Intent(PlaylistActivity.this, PlayerService.class);
            intent.setAction("com.galvario.multiplay.startforeground");
            intent.putExtra("playlistIndex", mPlaylistIndex);
            PlaylistActivity.this.startService(intent);

            intent = new Intent(PlaylistActivity.this, PlayerService.class);
            intent.setAction("com.galvario.multiplay.stopforeground");
            PlaylistActivity.this.startService(intent);
        }

        // Sends the toggle together with the chosen track index.
        Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
        intent.setAction("com.galvario.multiplay.action.toggle");
        intent.putExtra("trackIndex", index);
        PlaylistActivity.this.startService(intent);

        // The local state is set straight away, without waiting for confirmation from the service.
        isPlaying = true;
        PlaylistActivity.mCurrentTrack = index;
        resetTextView();
        mCurrentTrackTextView.setText(track.getTitle());
        mCurrentArtistTextView.setText(track.getArtist());
        getArtwork(track, PlaylistActivity.this);
        mPlayPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_black_36dp);
    }

    /**
     * Sends next and shows the pause icon, but leaves mCurrentTrack and the labels unchanged,
     * unlike the next button.
     */
    public void playNextTrack() {
        Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
        intent.setAction("com.galvario.multiplay.action.next");
        PlaylistActivity.this.startService(intent);
        mPlayPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_black_36dp);
    }

    /**
     * Flips playback through the service using the local isPlaying flag. When stopping, the branch
     * depends on the current track's type.
     */
    public void toggleMusic() {
        // Check playing state and toggle player
        if (isPlaying) { // Is playing, make paused
            // Both pause branches send the same toggle, so the type only changes how the icon is
            // updated. For a type that is neither Spotify, local nor URL, nothing is sent.
            if (mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack).getType() == Track.Type.SPOTIFY) {

                if (PlayerService.playlistIndex != mPlaylistIndex) {
                    Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                    intent.setAction("com.galvario.multiplay.stop");
                    PlaylistActivity.this.startService(intent);

                    intent = new Intent(PlaylistActivity.this, PlayerService.class);
                    intent.setAction("com.galvario.multiplay.startforeground");
                    intent.putExtra("playlistIndex", mPlaylistIndex);
                    PlaylistActivity.this.startService(intent);

                    intent = new Intent(PlaylistActivity.this, PlayerService.class);
                    intent.setAction("com.galvario.multiplay.stopforeground");
                    PlaylistActivity.this.startService(intent);
                }

                Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                intent.setAction("com.galvario.multiplay.action.toggle");
                PlaylistActivity.this.startService(intent);
                mPlayPauseButton.setImageResource(R.drawable.ic_play_circle_outline_black_36dp);
                isPlaying = false;
            } else if (mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack).getType() == Track.Type.LOCAL ||
                    mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack).getType() == Track.Type.URL) {

                if (PlayerService.playlistIndex != mPlaylistIndex) {
                    Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                    intent.setAction("com.galvario.multiplay.stop");
                    PlaylistActivity.this.startService(intent);

                    intent = new Intent(PlaylistActivity.this, PlayerService.class);
                    intent.setAction("com.galvario.multiplay.startforeground");
                    intent.putExtra("playlistIndex", mPlaylistIndex);
                    PlaylistActivity.this.startService(intent);

                    intent = new Intent(PlaylistActivity.this, PlayerService.class);
                    intent.setAction("com.galvario.multiplay.stopforeground");
                    PlaylistActivity.this.startService(intent);
                }

                // For local and URL tracks, the icon change is posted through runOnUiThread. When
                // called from the click handler, that runs at once.
                Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                intent.setAction("com.galvario.multiplay.action.toggle");
                PlaylistActivity.this.startService(intent);
                isPlaying = false;

                // Update UI
                PlaylistActivity.this.runOnUiThread(new Runnable() {
                    // isPlaying is set again inside the posted runnable, which matches what was
                    // set above.
                    @Override
                    public void run() {
                        mPlayPauseButton.setImageResource(R.drawable.ic_play_circle_outline_black_36dp);
                        isPlaying = false;
                    }
                });
            }
        } else { // Not playing, make playing
            // The flag is raised before any intent is sent, so the state holds even before the
            // service responds.
            isPlaying = true;

            if (PlayerService.playlistIndex != mPlaylistIndex) {
                Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
                intent.setAction("com.galvario.multiplay.stop");
                PlaylistActivity.this.startService(intent);

                intent = new Intent(PlaylistActivity.this, PlayerService.class);
                intent.setAction("com.galvario.multiplay.startforeground");
                intent.putExtra("playlistIndex", mPlaylistIndex);
                PlaylistActivity.this.startService(intent);

                intent = new Intent(PlaylistActivity.this, PlayerService.class);
                intent.setAction("com.galvario.multiplay.stopforeground");
                PlaylistActivity.this.startService(intent);
            }

            // The toggle carries no trackIndex here, so the track the service plays is left to the
            // service.
            Intent intent = new Intent(PlaylistActivity.this, PlayerService.class);
            intent.setAction("com.galvario.multiplay.action.toggle");
            PlaylistActivity.this.startService(intent);
            mPlayPauseButton.setImageResource(R.drawable.ic_pause_circle_outline_black_36dp);

            resetTextView();

            mCurrentTrackTextView.setText(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack).getTitle());
            mCurrentArtistTextView.setText(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack).getArtist());
            getArtwork(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack), PlaylistActivity.this);
        }
    }

    /**
     * Saves the screen's own playlist through the overload below.
     */
    public void savePlaylists() {
        savePlaylists(mPlaylist);
    }

    /**
     * Puts the given playlist into slot mPlaylistIndex and writes the whole list as JSON back
     * under "playlists".
     */
    public void savePlaylists(Playlist playlist) {
        Gson gson = new Gson();
        mPlaylists.set(mPlaylistIndex, playlist);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        mSharedPreferences.edit().putString("playlists", gson.toJson(mPlaylists)).apply();
    }

    /**
     * Sets a fixed starting text size for the track title before new text goes in, since the view
     * may have shrunk it for a longer title.
     */
    private void resetTextView() {
        final DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 4.2 times the screen density, rounded by adding 0.5 and cutting off. At density 2.0 this
        // gives 8.4+0.5=8.9, so 8. At 3.0 it gives 13.1, so 13.
        float fpixels = metrics.density * 4.2f;
        int pixels = (int) (fpixels + 0.5f);
        mCurrentTrackTextView.setTextSize(pixels);
    }

    /**
     * Spotify player events are only logged. The switch has no cases yet.
     */
    @Override
    public void onPlaybackEvent(PlayerEvent playerEvent) {
        Log.d("PlaylistActivity", "Playback event received: " + playerEvent.name());
        switch (playerEvent) {
            // Handle event type as necessary
            default:
                break;
        }
    }

    /**
     * Spotify playback errors are only logged, and playback state is not changed here.
     */
    @Override
    public void onPlaybackError(com.spotify.sdk.android.player.Error error) {
        Log.d("PlaylistActivity", "Playback error received: " + error.name());
        switch (error) {
            // Handle error type as necessary
            default:
                break;
        }
    }

    /**
     * The connection callbacks below only log and do not change any state.
     */
    @Override
    public void onLoggedIn() {
        Log.d("PlaylistActivity", "User logged in");
    }

    @Override
    public void onLoggedOut() {
        Log.d("PlaylistActivity", "User logged out");
    }

    /**
     * A failed login is only logged, and the error code is not read.
     */
    @Override
    public void onLoginFailed(int i) {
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
     * Moves the shown track forward after a local track ends, but only while the service holds
     * this playlist, using the same wrap rule as the next button.
     */
    public void onLocalTrackFinish() {
        if (PlayerService.playlistIndex == mPlaylistIndex) {
            PlaylistActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With 4 tracks, index 3 wraps to 0, and any lower index adds one.
                    if (mCurrentTrack + 1 < mPlaylist.getTracks().size()) {
                        ++mCurrentTrack;
                    } else { // Reset to first track in queue
                        mCurrentTrack = 0;
                    }
                    mCurrentTrackTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getTitle());
                    mCurrentArtistTextView.setText(mPlaylist.getTracks().get(mCurrentTrack).getArtist());
                    getArtwork(mPlaylist.getTracks().get(PlaylistActivity.mCurrentTrack), PlaylistActivity.this);
                }
            });
        }
    }

    /**
     * Encodes a track position into the login request code. Index 5 becomes 1005, which
     * onActivityResult decodes to play that track.
     */
    public void doSpotifyAuth(int trackIndex) {
        spotifyAuth(trackIndex + PLAY_REQUEST_DIFFERENCE);
    }

    /**
     * Static and run on a new thread, so callers on the UI thread are not blocked. The receiver is
     * called from this background thread and must move any view work to the UI thread itself.
     */
    public static void getArtwork(final Track t, final ArtworkReceiver receiver) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Only Spotify tracks have a cover to fetch. Every other type reports null at
                // once.
                if (t.getType() == Track.Type.SPOTIFY) {
                    try {
                        SpotifyApi api = new SpotifyApi();
                        SpotifyService spotify = api.getService();

                        // No access token is set for this lookup. The first 14 characters of the
                        // stored id are dropped, and the remainder is used as the track id.
                        kaaes.spotify.webapi.android.models.Track spotifyTrack = spotify.getTrack(t.getId().substring(14));

                        // The first image of the track's album is used. An album with no images
                        // throws an exception that is not caught here.
                        Image image = spotifyTrack.album.images.get(0);

                        try {
                            URL url = new URL(image.url);
                            InputStream stream = url.openConnection().getInputStream();
                            // The stream is decoded before it is closed. If the fetch fails, the
                            // receiver is not called and the old artwork stays on screen.
                            receiver.onArtworkReceived(BitmapFactory.decodeStream(stream));
                            stream.close();
                        } catch (MalformedURLException muex) {
                            muex.printStackTrace();
                        } catch (IOException ioex) {
                            ioex.printStackTrace();
                        } catch (RetrofitError re) {
                            re.printStackTrace();
                        }
                    } catch (RetrofitError re) {
                        re.printStackTrace();
                    }
                } else { // Local or url represent with missing
                    // Null is the signal for the artwork_missing placeholder in onArtworkReceived.
                    receiver.onArtworkReceived(null);
                }
            }
        }).start();
    }

    /**
     * Called from getArtwork's worker thread, so both cases post their ImageView changes to the UI
     * thread.
     */
    @Override
    public void onArtworkReceived(final Bitmap artwork) {
        // A null bitmap, from a non-Spotify track, falls back to the placeholder drawable.
        if (artwork != null) {
            PlaylistActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mArtworkView.setImageBitmap(artwork);
                }
            });
        } else {
            PlaylistActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mArtworkView.setImageResource(R.drawable.artwork_missing);
                }
            });
        }
    }

    /**
     * Same stop, start on this playlist, stop-foreground sequence used before playback commands.
     * The service then stands still on the first track, and this screen follows it.
     */
    public void restartService() {
        // The local state is reset before the intents, so the labels and the play icon show a
        // stopped playlist even before the service reacts.
        mCurrentTrack = 0;
        isPlaying = false;
        mPlayPauseButton.setImageResource(R.drawable.ic_play_circle_outline_black_36dp);

        Intent intent = new Intent(this, PlayerService.class);
        intent.setAction("com.galvario.multiplay.stop");
        startService(intent);

        intent = new Intent(this, PlayerService.class);
        intent.setAction("com.galvario.multiplay.startforeground");
        intent.putExtra("playlistIndex", mPlaylistIndex);
        PlaylistActivity.this.startService(intent);

        intent = new Intent(this, PlayerService.class);
        intent.setAction("com.galvario.multiplay.stopforeground");
        startService(intent);
    }
}
