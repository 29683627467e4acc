/*
 * Keeps the stock PreferenceCategory behaviour but recolours and resizes its header text each time
 * the view is created. Every constructor forwards to the matching superclass constructor and keeps
 * the context for the colour lookup in onCreateView.
 */
package com.drarera.net.mxl.extend;

import android.annotation.TargetApi;
import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drarera.net.mxl.R;

/**
 * Extended preference category. Overrides onCreateView in order to apply custom styling.
 */
public class XLPreferenceCategory extends PreferenceCategory {
    private Context mContext;

    /**
     * The four-argument superclass constructor exists only from API 21, hence the annotation.
     */
    @TargetApi(21)
    public XLPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public XLPreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public XLPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public XLPreferenceCategory(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The cast requires the superclass view to be a TextView; any other view type throws
        // ClassCastException. The size 18 is in scaled pixels, the default unit of setTextSize.
        TextView title = (TextView) super.onCreateView(parent);
        title.setTextColor(mContext.getResources().getColor(R.color.typograhyHeader));
        title.setTextSize(18);
        return title;
    }
}
