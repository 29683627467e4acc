/*
 * Supplies a RecyclerView with two view types. Position 0 inflates navigation_drawer_header, and
 * every later position inflates navigation_drawer_item, bound from the MenuItem list.
 * getItemViewType and onCreateViewHolder choose the layout by type, while onBindViewHolder and
 * getItemCount allow for the extra header row.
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
import com.drarera.net.mxl.navigation.MenuItem;

import java.util.Collections;
import java.util.List;

/**
 * The navigation drawer: a header at row 0, then one row per menu item, so row n shows item n - 1
 * (DrawerFragment takes one off the tapped position).
 */
public class NavigationDrawerRecyclerViewAdapter extends RecyclerView.Adapter<NavigationDrawerRecyclerViewAdapter.ViewHolder> {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private LayoutInflater mInflater;
    private List<MenuItem> mData = Collections.emptyList();

    public NavigationDrawerRecyclerViewAdapter(Context context, List<MenuItem> data) {
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // With three menu items, for example, positions 0 to 3 give types 0, 1, 1, 1.
        return position == 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        int layout = viewType == TYPE_HEADER ? R.layout.navigation_drawer_header : R.layout.navigation_drawer_item;
        return new ViewHolder(mInflater.inflate(layout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // The header has nothing to bind, and returning here also keeps i - 1 from becoming -1.
        if (i == 0) {
            return;
        }
        MenuItem rowItem = mData.get(i - 1);
        viewHolder.title.setText(rowItem.title);
        // iconRes is a drawable resource id, set straight on the ImageView.
        viewHolder.icon.setImageResource(rowItem.iconRes);
    }

    @Override
    public int getItemCount() {
        // The one extra row is the header, so an empty menu list still shows the header alone.
        return mData.size() + 1;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both stay null in the header, which binds nothing.
            icon = (ImageView) itemView.findViewById(R.id.navigationDrawerItemIcon);
            title = (TextView) itemView.findViewById(R.id.navigationDrawerItemTitle);
        }
    }
}
