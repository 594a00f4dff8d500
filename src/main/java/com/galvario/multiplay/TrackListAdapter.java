/*
 * Lists the tracks of one playlist, with a placeholder row when it has none. Tapping a row asks
 * PlaylistActivity to start playback from that position. The edit button offers Rename and Delete,
 * which change the playlist in place, refresh all rows and save through savePlaylists. Delete also
 * keeps the static PlayerService.currentTrack and PlaylistActivity.mCurrentTrack in step when the
 * service is playing this same playlist. Artwork is fetched per row and cached on the holder, so a
 * rebind of that holder skips the fetch.
 */
package com.galvario.multiplay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galvario.multiplay.DataTypes.Playlist;
import com.galvario.multiplay.DataTypes.Track;

public class TrackListAdapter extends RecyclerView.Adapter<TrackListAdapter.ViewHolder> {
    /**
     * Edited in place; the order of its track list is the row order.
     */
    private Playlist mPlaylist;
    private PlaylistActivity mContext;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout mLayout;
        public boolean isTrack = false;
        /**
         * Artwork cache: filled by the receiver callback, and once it is non-null later binds set
         * the image directly.
         */
        public Bitmap artwork = null;

        public ViewHolder(RelativeLayout l) {
            super(l);
            mLayout = l;
        }
    }

    public TrackListAdapter(Playlist playlist, PlaylistActivity c) {
        mPlaylist = playlist;
        mContext = c;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public TrackListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        if (mPlaylist.getTracks().size() == 0) {
            RelativeLayout l = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.no_tracks_item, parent, false);
            TrackListAdapter.ViewHolder vh = new TrackListAdapter.ViewHolder(l);
            vh.setIsRecyclable(false);
            return vh;
        }
        else {
            RelativeLayout l = (RelativeLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.track_item, parent, false);
            final TrackListAdapter.ViewHolder vh = new TrackListAdapter.ViewHolder(l);
            vh.isTrack = true;
            vh.setIsRecyclable(false);
            return vh;
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final TrackListAdapter.ViewHolder holder, int position) {
        // Placeholder holders and positions past the end of the track list are left unbound.
        if (holder.isTrack && position < mPlaylist.getTracks().size()) {
            RelativeLayout layout = holder.mLayout;
            final Track track = mPlaylist.getTracks().get(holder.getAdapterPosition());
            // A track without an artist shows its title alone.
            if (track.getArtist() != null) {
                AutoResizeTextView textView = (AutoResizeTextView) layout.findViewById(R.id.track_textView);
                textView.setText(track.getTitle() + " - " + track.getArtist());
            }
            else {
                AutoResizeTextView textView = (AutoResizeTextView) layout.findViewById(R.id.track_textView);
                textView.setText(track.getTitle());
            }
            layout.findViewById(R.id.edit_track_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final CharSequence items[] = new CharSequence[] {"Rename", "Delete"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle(track.getTitle());
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            switch (i) {
                                case 0: // Rename

                                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                                    builder.setTitle("Rename Playlist");
                                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                    View viewInflated = inflater.inflate(R.layout.dialog_edittext, null);
                                    final EditText input = (EditText) viewInflated.findViewById(R.id.search_editText);

                                    input.setText(track.getTitle());
                                    input.selectAll();
                                    input.setInputType(InputType.TYPE_CLASS_TEXT);
                                    builder.setView(viewInflated);
                                    builder.setPositiveButton("Rename", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The row is found by the holder's position when
                                            // Rename is pressed, not from the track captured at
                                            // bind time.
                                            mPlaylist.getTracks().get(holder.getAdapterPosition()).setTitle(input.getText().toString());
                                            notifyDataSetChanged();
                                            // Saving happens after the in-place change, so the
                                            // stored data includes the new title.
                                            mContext.savePlaylists(mPlaylist);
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
                                            .setTitle("Delete Track")
                                            .setMessage("Are you sure you want to delete the track \"" + track.getTitle() + "\"?")
                                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The position is read before notifyDataSetChanged,
                                                    // after which getAdapterPosition returns NO_POSITION
                                                    // until the next layout pass.
                                                    int pos = holder.getAdapterPosition();
                                                    // Removes by object, so the first track equal to the
                                                    // captured one goes.
                                                    mPlaylist.getTracks().remove(track);
                                                    notifyDataSetChanged();
                                                    mContext.savePlaylists(mPlaylist);
                                                    // Only while the service holds this playlist do its
                                                    // indices refer to these rows. Deleting the current
                                                    // track restarts playback; deleting one before it
                                                    // moves the current index down with its row.
                                                    if (PlayerService.playlistIndex == mContext.mPlaylistIndex) {
                                                        if (PlayerService.currentTrack == pos) {
                                                            mContext.restartService();
                                                        } else if (pos < PlayerService.currentTrack) {
                                                            // Example: playing index 4, deleting row 2 makes it
                                                            // 3, so it still points at the same track. The
                                                            // activity's copy is updated to match.
                                                            PlayerService.currentTrack--;
                                                            PlaylistActivity.mCurrentTrack = PlayerService.currentTrack;
                                                        }
                                                    }
                                                    dialog.dismiss();
                                                }
                                            }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
            });
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Playback starts from this row's current position in the playlist.
                    mContext.startPlaylist(holder.getAdapterPosition());
                }
            });
            // Only the first bind of a holder fetches artwork; a later bind reuses holder.artwork.
            if (holder.artwork == null) {
                final ImageView imageView = (ImageView) layout.findViewById(R.id.artworkImageView);
                PlaylistActivity.getArtwork(mPlaylist.getTracks().get(holder.getAdapterPosition()), new ArtworkReceiver() {
                    @Override
                    public void onArtworkReceived(final Bitmap artwork) {
                        if (artwork != null) {
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    imageView.setImageBitmap(artwork);
                                }
                            });
                            // The bitmap is cached only when non-null, so a failed fetch is
                            // retried on the next bind.
                            holder.artwork = artwork;
                        }
                    }
                });
            }
            else {
                ImageView imageView = (ImageView) layout.findViewById(R.id.artworkImageView);
                imageView.setImageBitmap(holder.artwork);
            }
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        // A placeholder row stands in for an empty playlist: 0 tracks gives 1 row, and 7 tracks
        // give 7 rows.
        return mPlaylist.getTracks().size()==0 ? 1 : mPlaylist.getTracks().size();
    }
}
