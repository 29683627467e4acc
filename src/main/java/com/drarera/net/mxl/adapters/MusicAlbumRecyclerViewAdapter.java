/*
 * Adapts Album items to a grid in a RecyclerView. Each cell inflates music_album_grid_item and
 * shows the album name and the artist's name. It hands the artwork URL to an ImageDownLoader,
 * which fills the cell's ImageView. The constructor makes one ImageDownLoader that serves every
 * cell.
 */
package com.drarera.net.mxl.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.appmenu.music.Album;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The album grid: artwork, album name and artist, in cells 148 dp wide.
 */
public class MusicAlbumRecyclerViewAdapter extends RecyclerView.Adapter<MusicAlbumRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Album> mData = Collections.emptyList();
    private ImageDownLoader mImageDownLoader;

    public MusicAlbumRecyclerViewAdapter(Context context, ArrayList<Album> data) {
        mContext = context;
        // The caller's list itself is kept; MusicFragmentBrowse appends pages to it.
        mData = data;
        mImageDownLoader = new ImageDownLoader(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(mInflater.inflate(R.layout.music_album_grid_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Album rowItem = mData.get(i);
        viewHolder.name.setText(rowItem.getName());
        // The empty-string fallback avoids calling getName on a null artist, and it clears a
        // recycled cell that would otherwise keep the previous album's artist.
        viewHolder.artist.setText(rowItem.getArtist() != null ? rowItem.getArtist().getName() : "");
        // This runs on every bind, recycled cells included, so each ImageView is given its current
        // album's URL. The last argument is Convert.dpToPixel of 140 for this context.
        mImageDownLoader.DisplayImage(rowItem.getArtworkUrl(), viewHolder.artwork, Convert.dpToPixel(mContext, 140));
    }

    @Override
    public int getItemCount() {
        // The count follows the shared list, so appended albums appear once the caller notifies
        // the adapter.
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView artwork;
        TextView name;
        TextView artist;

        public ViewHolder(View itemView) {
            super(itemView);
            // The three views are found once here, so binding only sets their content.
            artwork = (ImageView) itemView.findViewById(R.id.musicAlbumArtwork);
            name = (TextView) itemView.findViewById(R.id.musicAlbumName);
            artist = (TextView) itemView.findViewById(R.id.musicAlbumArtist);
        }
    }
}
