/*
 * Shows a title-less dialog listing SmcDevice entries and reports the position of a tapped row to
 * an optional listener. The device list is fixed at construction and handed to
 * CustomDialogListViewAdapter in onCreate. The listener can be set before or after the dialog is
 * shown, because the row handler reads the field only at click time.
 */
package com.drarera.net.mxl.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.adapters.CustomDialogListViewAdapter;
import com.samsung.android.sdk.mediacontrol.SmcDevice;

import java.util.Collections;
import java.util.List;

public class ListViewDialog extends Dialog {

    private Context mContext;
    /**
     * The empty-list default is overwritten by the constructor with whatever list is passed,
     * including null.
     */
    private List<SmcDevice> mDevices = Collections.emptyList();

    private ListView mListView;
    private onListViewDialogItemClickListener mItemClickListener;

    public interface onListViewDialogItemClickListener {
        void onItemClick(int position);
    }


    public ListViewDialog(Context context, List<SmcDevice> devices) {
        super(context);
        this.mContext = context;
        this.mDevices = devices;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android refuses the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_listview_dialog);
        initViews();

        // The adapter wraps the list reference held at this moment, so a reported position indexes
        // that same list.
        CustomDialogListViewAdapter mListViewAdapter = new CustomDialogListViewAdapter(mContext, mDevices);
        mListView.setAdapter(mListViewAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no listener, taps do nothing. Only the row position is passed on, so
                // callers look up the device in their own copy of the list.
                if (mItemClickListener != null)
                    mItemClickListener.onItemClick(position);
            }
        });
    }

    private void initViews() {
        mListView = (ListView) findViewById(R.id.customDialogListView);
    }

    public void setOnItemClickListener(onListViewDialogItemClickListener listener) {
        mItemClickListener = listener;
    }

}
