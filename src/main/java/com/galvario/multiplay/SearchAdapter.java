/*
 * Shows search results as tappable rows and keeps a separate list of the tracks the user has
 * picked. Tapping a row toggles its track in that list and recolours the text: green when
 * selected, the theme text colour otherwise. setResults replaces the result list wholesale, while
 * the selection survives across searches. Tracks are matched with Track.compareTo returning 1
 * instead of by identity. An empty result list shows one placeholder row.
 */
package com.galvario.multiplay;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvario.multiplay.DataTypes.Playlist;
import com.galvario.multiplay.DataTypes.Track;

import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ViewHolder> {
    private Playlist mPlaylist;
    private List<Track> mResults;
    /**
     * Kept across setResults calls, so a track picked in an earlier search shows green again when
     * it reappears in new results.
     */
    private List<Track> mSelected;
    private PlaylistActivity mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mLayout;
        public boolean isTrack = false;

        public ViewHolder(RelativeLayout l) {
            super(l);
            mLayout = l;
        }
    }

    public SearchAdapter(Playlist playlist, PlaylistActivity c) {
        mPlaylist = playlist;
        mContext = c;
        mResults = new ArrayList<>();
        mSelected = new ArrayList<>();
    }

    // Create new views (invoked by the layout manager)
    @Override
    public SearchAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (mResults.size() == 0) {
            RelativeLayout l = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_results_item, parent, false);
            SearchAdapter.ViewHolder vh = new SearchAdapter.ViewHolder(l);
            vh.setIsRecyclable(false);
            return vh;
        } else {
            RelativeLayout l = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_item, parent, false);
            SearchAdapter.ViewHolder vh = new SearchAdapter.ViewHolder(l);
            vh.setIsRecyclable(false);
            vh.isTrack = true;
            return vh;
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final SearchAdapter.ViewHolder holder, int position) {
        // Skips placeholder holders and any position that is past the end of the current results.
        if (holder.isTrack && holder.getAdapterPosition() < mResults.size()) {
            RelativeLayout layout = holder.mLayout;
            final Track track = mResults.get(holder.getAdapterPosition());
            final TextView textView = (TextView) layout.findViewById(R.id.track_textView);
            textView.setText(track.getTitle() + " - " + track.getArtist());
            final ImageView artworkView = (ImageView) layout.findViewById(R.id.artworkImageView);
            // The colour is set on every bind from the selection state, so the row matches the
            // selection whenever it is rebound.
            if (!containsTrack(mSelected, track)) {
                // Context.getColor(int) exists from API 23, and older devices use
                // Resources.getColor.
                if (Build.VERSION.SDK_INT >= 23) {
                    textView.setTextColor(mContext.getColor(R.color.text));
                }
                else {
                    textView.setTextColor(mContext.getResources().getColor(R.color.text));
                }
            }
            else {
                textView.setTextColor(Color.GREEN);
            }
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (containsTrack(mSelected, track)) {
                        // containsTrack has just found a match, so searchTracks cannot return -1
                        // here. remove(int) removes by index, not by object.
                        mSelected.remove(searchTracks(mSelected, track));
                        if (Build.VERSION.SDK_INT >= 23) {
                            textView.setTextColor(mContext.getColor(R.color.text));
                        }
                        else {
                            textView.setTextColor(mContext.getResources().getColor(R.color.text));
                        }
                    }
                    else {
                        // Adds the result at the holder's current position, which is the same
                        // track captured at bind while the results are unchanged.
                        mSelected.add(mResults.get(holder.getAdapterPosition()));
                        textView.setTextColor(Color.GREEN);
                    }
                }
            });
            PlaylistActivity.getArtwork(track, new ArtworkReceiver() {
                @Override
                public void onArtworkReceived(final Bitmap artwork) {
                    if (artwork != null) {
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                artworkView.setImageBitmap(artwork);
                            }
                        });
                    }
                }
            });
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A placeholder row stands in for empty results: 0 results gives 1 row, and 5 results give
        // 5 rows.
        return mResults.size() == 0 ? 1 : mResults.size();
    }

    public void setResults(List<Track> tracks) {
        // The list reference is stored, not copied, and all rows are rebound against it.
        mResults = tracks;
        notifyDataSetChanged();
    }

    public List<Track> getSelectedTracks() {
        // Returns the live selection list; changes made by the caller affect what this adapter
        // shows as selected.
        return mSelected;
    }

    /**
     * A match is compareTo returning exactly 1, not 0. The scan is linear and stops at the first
     * match.
     */
    public static boolean containsTrack(List<Track> list, Track t) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).compareTo(t) == 1)
                return true;
        }
        return false;
    }

    /**
     * Uses the same match test as containsTrack and returns the first matching index, or -1 when
     * none matches.
     */
    public static int searchTracks(List<Track> list, Track t) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).compareTo(t) == 1)
                return i;
        }
        return -1;
    }
}
