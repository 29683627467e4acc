/*
 * Binds a list of Country objects to a RecyclerView. Each row inflates country_list_item and shows
 * the country's name field in one TextView, and the row count is the list's size.
 */
package com.drarera.net.mxl.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.appmenu.tv.Country;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The TV countries, one name per row.
 */
public class CountryRecyclerViewAdapter extends RecyclerView.Adapter<CountryRecyclerViewAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    /**
     * The constructor always overwrites this empty default with the list it is given.
     */
    private List<Country> mData = Collections.emptyList();

    public CountryRecyclerViewAdapter(Context context, ArrayList<Country> data) {
        // The caller's list itself is kept, so what it adds shows after notifyDataSetChanged.
        mData = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because the RecyclerView adds the view itself; passing the parent
        // still lets the item root's layout params apply.
        return new ViewHolder(mInflater.inflate(R.layout.country_list_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        // Position i indexes mData directly, since there is no header row.
        viewHolder.name.setText(mData.get(i).name);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            // The TextView is looked up once per holder, so binding does not search the view tree
            // again.
            name = (TextView) itemView.findViewById(R.id.countryListItemName);
        }
    }
}
