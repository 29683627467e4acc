/*
 * Adapts Movie objects to a RecyclerView list, with row n showing movie n. Each row inflates
 * vod_list_item and gets the movie's title, genre, duration and price as text. One
 * ImageDownLoader, made with the adapter, loads the cover URL into the row's image.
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
import com.drarera.net.mxl.appmenu.tv.Movie;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The on-demand movies: cover, title, genre, duration and price.
 */
public class VODRecyclerViewAdapter extends RecyclerView.Adapter<VODRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    private List<Movie> mData = Collections.emptyList();
    private ImageDownLoader mImageDownLoader;

    public VODRecyclerViewAdapter(Context context, ArrayList<Movie> data) {
        mContext = context;
        // The caller's list itself is kept; VODListFragment appends pages to it.
        mData = data;
        mImageDownLoader = new ImageDownLoader(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(mInflater.inflate(R.layout.vod_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Movie rowItem = mData.get(i);
        viewHolder.title.setText(rowItem.getTitle());
        viewHolder.genre.setText(rowItem.getGenre());
        // All four text fields are set on every bind, so a recycled row never keeps the previous
        // movie's text.
        viewHolder.duration.setText(rowItem.getDuration());
        viewHolder.price.setText(rowItem.getPrice());
        // The size argument is Convert.dpToPixel of 90 for this context.
        mImageDownLoader.DisplayImage(rowItem.getCoverUrl(), viewHolder.cover, Convert.dpToPixel(mContext, 90));
    }

    @Override
    public int getItemCount() {
        // The count reads the shared list, so appended pages appear once the caller notifies the
        // adapter.
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView genre;
        TextView duration;
        TextView price;

        public ViewHolder(View itemView) {
            super(itemView);
            // The five views are looked up once per holder, so binding only sets their content.
            cover = (ImageView) itemView.findViewById(R.id.vodCover);
            title = (TextView) itemView.findViewById(R.id.vodTitle);
            genre = (TextView) itemView.findViewById(R.id.vodGenre);
            duration = (TextView) itemView.findViewById(R.id.vodDuration);
            price = (TextView) itemView.findViewById(R.id.vodPrice);
        }
    }
}
