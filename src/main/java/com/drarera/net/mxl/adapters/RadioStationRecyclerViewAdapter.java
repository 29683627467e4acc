/*
 * Binds a list of RadioStation objects to RecyclerView rows, each showing the station's name,
 * slogan and logo. RecyclerView calls onCreateViewHolder to inflate a row and cache its three
 * child views in a ViewHolder. It then calls onBindViewHolder to fill that cached row for a
 * position, and getItemCount bounds the positions it asks for. All logos go through the one
 * ImageDownLoader the adapter creates.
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
import com.drarera.net.mxl.appmenu.radio.RadioStation;
import com.drarera.net.mxl.libs.ImageDownLoader;
import com.drarera.net.mxl.utils.Convert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RadioStationRecyclerViewAdapter extends RecyclerView.Adapter<RadioStationRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts as an immutable empty list, so an adapter built with only a context reports zero
     * items instead of failing on null.
     */
    private List<RadioStation> mData = Collections.emptyList();
    private ImageDownLoader mImageDownLoader;

    public RadioStationRecyclerViewAdapter(Context context) {
        mContext = context;
        mImageDownLoader = new ImageDownLoader(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    public RadioStationRecyclerViewAdapter(Context context, ArrayList<RadioStation> data) {
        mContext = context;
        // Keeps the caller's list itself rather than a copy, so the list must be non-null;
        // getItemCount reads its size on each call.
        mData = data;
        mImageDownLoader = new ImageDownLoader(mContext);
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mInflater.inflate(R.layout.radios_list_recycler_view, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        RadioStation rowItem = mData.get(i);
        viewHolder.stationName.setText(rowItem.getName());
        viewHolder.slogan.setText(rowItem.getSlogan());
        // The last argument is 50 run through Convert.dpToPixel with this context, where the TV
        // adapters pass plain numbers.
        mImageDownLoader.DisplayImage(rowItem.getLogoUrl(), viewHolder.imageView, Convert.dpToPixel(mContext, 50));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView stationName;
        TextView slogan;

        public ViewHolder(View itemView) {
            // Looks up the child views once per inflated row, so binding does not repeat
            // findViewById.
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.radioStationLogoView);
            stationName = (TextView) itemView.findViewById(R.id.radioStationNameView);
            slogan = (TextView) itemView.findViewById(R.id.radioStationSloganView);
        }
    }
}
