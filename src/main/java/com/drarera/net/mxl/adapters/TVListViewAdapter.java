/*
 * Feeds a list of Channel objects to an AdapterView as rows showing each channel's name, slogan
 * and logo. When getView is handed a recycled row, it reads the child views from the ViewHolder
 * stored as that row's tag. It inflates a row and looks the views up only when none is given.
 * getItem and getItemId read the same list by position, and logos load through one ImageDownLoader
 * owned by the adapter.
 */
package com.drarera.net.mxl.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.appmenu.tv.Channel;
import com.drarera.net.mxl.libs.ImageDownLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TVListViewAdapter extends BaseAdapter {

    private Context                 mContext;
    private LayoutInflater          mInflater;
    private List<Channel>           mChannels = Collections.emptyList();
    private ImageDownLoader         mImageDownLoader;

    public TVListViewAdapter(Context mContext, ArrayList<Channel> channels) {
        // Stores the caller's list, not a copy; it must be non-null since getCount reads its size.
        this.mChannels = channels;
        this.mContext = mContext;
        mImageDownLoader = new ImageDownLoader(this.mContext);
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    @Override
    public int getCount() {
        return mChannels.size();
    }

    @Override
    public Channel getItem(int position) {
        return mChannels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row ID is the channel's own ID passed through Long.valueOf, not the position.
        return Long.valueOf(mChannels.get(position).getChannelID());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Channel rowItem = getItem(position);

        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.television_list_view, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) convertView.findViewById(R.id.tvChannelLogo);
            holder.channelName = (TextView) convertView.findViewById(R.id.tvChannelName);
            holder.slogan = (TextView) convertView.findViewById(R.id.tvChannelSlogan);
            // Saving the holder as the tag lets a later call that receives this row as convertView
            // skip the three lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled view with no tag leaves holder null, and the row is then returned without new
        // text or image.
        if(holder != null) {
            holder.channelName.setText(rowItem.getChannelName());
            holder.slogan.setText(rowItem.getSlogan());
            // Passes 120 as the third argument, where the recycler adapters pass 50 or a converted
            // 50.
            mImageDownLoader.DisplayImage(rowItem.getLogoUrl(), holder.imageView, 120);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView imageView;
        TextView channelName;
        TextView slogan;
    }
}
