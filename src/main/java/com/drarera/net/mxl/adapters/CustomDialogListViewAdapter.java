/*
 * Feeds a ListView with the SmcDevice entries passed in. Each row is an inflated
 * custom_dialog_list_item showing the device's name, and the row's position serves as its id.
 */
package com.drarera.net.mxl.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.samsung.android.sdk.mediacontrol.SmcDevice;

import java.util.Collections;
import java.util.List;

/**
 * The AllShare devices of ListViewDialog, one name per row.
 */
public class CustomDialogListViewAdapter extends BaseAdapter {

    private LayoutInflater          mInflater;
    private List<SmcDevice>         mDevices = Collections.emptyList();

    public CustomDialogListViewAdapter(Context mContext, List<SmcDevice> devices) {
        this.mDevices = devices;
        this.mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mDevices.size();
    }

    @Override
    public SmcDevice getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id names a different device once the list's order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of custom_dialog_list_item must itself be a TextView, because the whole row is
        // cast to one below.
        if (convertView == null) {
            // Only a missing convertView inflates a new row; a recycled row is reused as it is and
            // just gets new text.
            convertView = mInflater.inflate(R.layout.custom_dialog_list_item, parent, false);
        }
        ((TextView) convertView).setText(getItem(position).getName());
        return convertView;
    }
}
