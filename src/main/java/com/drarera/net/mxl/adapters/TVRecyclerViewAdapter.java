/*
 * Binds a list of Channel objects to RecyclerView rows showing each channel's name, slogan and
 * logo, with the same view IDs as the list-view adapter but a separate recycler layout.
 * onCreateViewHolder inflates a row and caches its views in a ViewHolder. onBindViewHolder fills
 * them for the position RecyclerView asks for, which getItemCount keeps inside the list.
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
import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.libs.ImageDownLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TVRecyclerViewAdapter extends RecyclerView.Adapter<TVRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * An adapter built with only a context keeps this empty list and shows no rows.
     */
    private List<Channel> mData = Collections.emptyList();
    private ImageDownLoader mImageDownLoader;

    public TVRecyclerViewAdapter(Context context) {
        mContext = context;
        mImageDownLoader = new ImageDownLoader(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    public TVRecyclerViewAdapter(Context context, ArrayList<Channel> data) {
        mContext = context;
        // The passed list is kept by reference and must be non-null.
        mData = data;
        mImageDownLoader = new ImageDownLoader(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.television_list_recycler_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Channel rowItem = mData.get(i);
        viewHolder.channelName.setText(rowItem.getChannelName());
        viewHolder.slogan.setText(rowItem.getSlogan());
        // The third argument here is a plain 50, not a value converted from dp.
        mImageDownLoader.DisplayImage(rowItem.getLogoUrl(), viewHolder.imageView, 50);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView channelName;
        TextView slogan;

        /**
         * Each row's three views are found once here and reused on every bind of that holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.tvChannelLogo);
            channelName = (TextView) itemView.findViewById(R.id.tvChannelName);
            slogan = (TextView) itemView.findViewById(R.id.tvChannelSlogan);
        }
    }
}
