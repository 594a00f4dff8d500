/*
 * Shows the saved playlists as rows in a RecyclerView, or one placeholder row when there are none.
 * onCreateViewHolder picks the layout from whether the list is empty and flags real rows, and
 * onBindViewHolder fills only flagged rows with title, click handlers and the first track's
 * artwork. Tapping a row opens PlaylistActivity with the row index as "playlistIndex". The edit
 * button opens a Rename/Delete menu that changes the list in place and writes the whole list as
 * JSON under "playlists" in the "MultiPlay" preferences. The constructor keeps the caller's list
 * reference, so both sides see the same changes.
 */
package com.galvario.multiplay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galvario.multiplay.DataTypes.Playlist;
import com.galvario.multiplay.DataTypes.Track;
import com.google.gson.Gson;

import java.util.List;

public class PlaylistsAdapter extends RecyclerView.Adapter<PlaylistsAdapter.ViewHolder> {
    /**
     * Backing list: its size decides both the row count and which layout new holders get.
     */
    private List<Playlist> mPlaylists;
    /**
     * Used to inflate dialogs, start PlaylistActivity, read preferences and post artwork updates
     * to the UI thread.
     */
    private Activity mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mLayout;
        /**
         * True only for holders inflated from playlist_item; onBindViewHolder leaves placeholder
         * holders untouched.
         */
        public boolean playlist = false;

        public ViewHolder(RelativeLayout l) {
            super(l);
            mLayout = l;
        }
    }

    public PlaylistsAdapter(List<Playlist> playlists, Activity c) {
        mPlaylists = playlists;
        mContext = c;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public PlaylistsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (mPlaylists.size() == 0) {
            // The layout depends on the list size at creation time, not on viewType. Holders are
            // marked non-recyclable, so one inflated for the empty state is not put back in the
            // pool for a real playlist row.
            RelativeLayout l = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_playlists_item, parent, false);
            PlaylistsAdapter.ViewHolder vh = new PlaylistsAdapter.ViewHolder(l);
            vh.setIsRecyclable(false);
            return vh;
        }
        else {
            RelativeLayout l = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.playlist_item, parent, false);
            final PlaylistsAdapter.ViewHolder vh = new PlaylistsAdapter.ViewHolder(l);
            vh.playlist = true;
            vh.setIsRecyclable(false);
            return vh;
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Placeholder holders have no fields to fill, so they are skipped.
        if (holder.playlist) {
            RelativeLayout layout = holder.mLayout;
            TextView titleView = (TextView) layout.findViewById(R.id.playlist_textView);
            titleView.setText(mPlaylists.get(position).getTitle());
            ImageButton editButton = (ImageButton) layout.findViewById(R.id.edit_playlist_button);
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured when this row was bound, which matches the list
                    // while the rows reflect its current order.
                    editPlaylist(position);
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PlaylistActivity.class);
                    // Only the index is passed, so it is meaningful only against this same list
                    // order.
                    intent.putExtra("playlistIndex", position);
                    mContext.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
                }
            });
            final ImageView artworkImageView = (ImageView) layout.findViewById(R.id.artworkImageView);
            // Artwork is requested only for playlists with at least one track, and it comes from
            // the first track.
            if (mPlaylists.get(holder.getAdapterPosition()).getTracks().size() > 0) {
                PlaylistActivity.getArtwork(mPlaylists.get(holder.getAdapterPosition()).getTracks().get(0), new ArtworkReceiver() {
                    @Override
                    public void onArtworkReceived(final Bitmap artwork) {
                        if (artwork != null) {
                            // The update is posted to the UI thread because the receiver is not
                            // assumed to run there. A null artwork leaves the view unchanged.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    artworkImageView.setImageBitmap(artwork);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A placeholder row stands in for an empty list: 0 playlists gives 1 row, and 3 playlists
        // give 3 rows.
        return mPlaylists.size()==0 ? 1 : mPlaylists.size();
    }

    /**
     * Menu item indices follow the items array: 0 is Rename and 1 is Delete.
     */
    private void editPlaylist(final int index) {
        final CharSequence items[] = new CharSequence[]{"Rename", "Delete"};
        // The Playlist object is captured once, so both sub-dialogs act on the same object even if
        // they are opened later.
        final Playlist playlist = mPlaylists.get(index);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mPlaylists.get(index).getTitle());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                switch (i) {
                    case 0: // Rename

                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Rename Playlist");
                        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View viewInflated = inflater.inflate(R.layout.dialog_edittext, null);
                        final EditText input = (EditText) viewInflated.findViewById(R.id.search_editText);
                        final Gson gson = new Gson();

                        input.setText(playlist.getTitle());
                        // The field is prefilled with the current title and fully selected, so
                        // typing replaces it.
                        input.selectAll();
                        input.setInputType(InputType.TYPE_CLASS_TEXT);
                        builder.setView(viewInflated);
                        builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SharedPreferences sharedPreferences = mContext.getSharedPreferences("MultiPlay", Context.MODE_PRIVATE);
                                // The text is taken as entered; an empty string becomes the new
                                // title.
                                playlist.setTitle(input.getText().toString());
                                mPlaylists.set(index, playlist);
                                notifyDataSetChanged();
                                // The full list is serialized with Gson and stored with apply(),
                                // which commits in memory at once and writes to disk in the
                                // background.
                                sharedPreferences.edit().putString("playlists", gson.toJson(mPlaylists)).apply();
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                        break;
                    case 1: // Delete
                        new AlertDialog.Builder(mContext)
                                .setTitle("Delete Playlist")
                                .setMessage("Are you sure you want to delete the playlist \"" + playlist.getTitle() + "\"?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        SharedPreferences sharedPreferences = mContext.getSharedPreferences("MultiPlay", Context.MODE_PRIVATE);
                                        // Removal is by index. If this empties the list,
                                        // getItemCount returns 1 and new holders get the
                                        // placeholder layout.
                                        mPlaylists.remove(index);
                                        notifyDataSetChanged();
                                        Gson gson = new Gson();
                                        sharedPreferences.edit().putString("playlists", gson.toJson(mPlaylists)).apply();
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * The change is shown at once but not written to preferences here.
     */
    public void addItem(Playlist item) {
        mPlaylists.add(item);
        notifyDataSetChanged();
    }

    /**
     * notifyItemRangeChanged rebinds the rows from position onward, so their click handlers
     * capture the shifted indices. The removal is not persisted here.
     */
    public void removeAt(int position) {
        mPlaylists.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mPlaylists.size());
    }
}
