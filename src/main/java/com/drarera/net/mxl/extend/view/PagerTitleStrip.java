/*
 * Draws a row of tappable page titles for a ViewPager, with a white bar under the title of the
 * current page. setViewPager makes this view the pager's page-change listener and builds the row.
 * Each page selection then clears and rebuilds the whole row from the adapter. A tap on a title
 * moves the pager to the page index stored in that title's tag. Page events are passed on to an
 * optional listener set here, because this view occupies the pager's own listener slot.
 */
package com.drarera.net.mxl.extend.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.XLDevice;

import java.util.ArrayList;
import java.util.List;

public class PagerTitleStrip extends LinearLayout implements OnPageChangeListener {
    @SuppressWarnings("unused")
    private static final String TAG = PagerTitleStrip.class.getSimpleName();

    private Context context;
    private ViewPager pager;
    private List<ImageView> items;
    private LinearLayout itemContainer;
    private OnPageChangeListener onPageChangeListener;
    private TextView mCurrentItem;
    private XLDevice mDevice;

    public PagerTitleStrip(Context context) {
        super(context);
        this.context = context;
        // The device object is used only to read the screen width when sizing the title columns.
        mDevice = new XLDevice(context);
        setup();
    }

    public PagerTitleStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mDevice = new XLDevice(context);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public PagerTitleStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mDevice = new XLDevice(context);
        setup();
    }

    /**
     * Inflates the indicator layout into this view and finds the container that
     * notifyDataSetChanged fills.
     */
    private void setup() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater != null) {
        	inflater.inflate(R.layout.view_pager_indicator, this);
        	itemContainer = (LinearLayout) findViewById(R.id.pager_indicator_container);
            items = new ArrayList<ImageView>();
        }
    }

    /**
     * Builds one vertical column per adapter page: a title above an 8-pixel-high strip, both as
     * wide as the column. Nothing happens until a pager with an adapter has been set.
     */
    public void notifyDataSetChanged() {
        if (pager != null && pager.getAdapter() != null) {
            itemContainer.removeAllViews();

            int numberOfItems = pager.getAdapter().getCount();


            for (int i = 0; i < numberOfItems; i++) {

                int leftMargin = 0;
                int rightMargin = 0;

                int width = 150;
                if(mDevice != null) {
                    // The screen is split evenly between pages. For example, a 1080-pixel-wide
                    // display with 3 pages gives 360 pixels per column, and integer division drops
                    // any remainder. The divisor is never zero, because this loop body runs only
                    // when there is at least one page.
                    width = mDevice.getDisplayMetrics().widthPixels / numberOfItems;
                }

                LayoutParams parentParams = new LayoutParams(width,  LayoutParams.WRAP_CONTENT);
                parentParams.setMargins(leftMargin, 5, rightMargin, 5);

                LinearLayout parent = new LinearLayout(context);
                parent.setLayoutParams(parentParams);
                parent.setOrientation(VERTICAL);

                // toString is called directly, so the adapter must return a non-null title for
                // every page.
                String pageTitle = pager.getAdapter().getPageTitle(i).toString();

                LayoutParams textLayout = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
                textLayout.setMargins(0, 0, 0, 10);

                TextView mCurrentItem = new TextView(context);
                mCurrentItem.setLayoutParams(textLayout);
                mCurrentItem.setGravity(Gravity.CENTER_HORIZONTAL);

                LayoutParams stripLayout = new LayoutParams(width, 8);
                View strip = new View(context);
                strip.setLayoutParams(stripLayout);

                // Only the current page's strip is coloured white. The other strips stay
                // uncoloured but still take up 8 pixels, so titles line up across columns.
                if (i == pager.getCurrentItem()) {

                    mCurrentItem.setText(pageTitle);
                    mCurrentItem.setTextAppearance(context, R.style.PagerTitleRadioStripActive);
                    mCurrentItem.setTypeface(Typeface.DEFAULT_BOLD);
                    strip.setBackgroundColor(getResources().getColor(R.color.white));

                    parent.addView(mCurrentItem);
                    parent.addView(strip);

                } else {
                    mCurrentItem.setText(pageTitle);
                    mCurrentItem.setTextAppearance(context, R.style.PagerTitleRadioStripNonActive);
                    mCurrentItem.setTypeface(Typeface.DEFAULT_BOLD);

                    parent.addView(mCurrentItem);
                    parent.addView(strip);
                }

                // The page index is stored in the tag so that the shared itemClickListener can
                // read it back.
                mCurrentItem.setTag(i);
                mCurrentItem.setOnClickListener(itemClickListener);

                itemContainer.addView(parent);
            }
        }
    }

    /**
     * This takes over the pager's single page-change listener slot, so callers who need page
     * events must register through setOnPageChangeListener on this view. The row is built
     * immediately, so the pager should already have its adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        this.pager.setOnPageChangeListener(this);
        setCurrentItem(1);
        notifyDataSetChanged();
    }

    public ViewPager getViewPager() {
        return this.pager;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.onPageChangeListener = onPageChangeListener;
    }

    private void setCurrentItem(int position) {
        if (pager != null && pager.getAdapter() != null) {
            int numberOfItems = pager.getAdapter().getCount();
            for (int i = 0; i < numberOfItems; i++) {
                String pageTitle = pager.getAdapter().getPageTitle(i).toString();
                TextView mCurrentItem = new TextView(context);
                if (i == position) {
                    mCurrentItem.setText(pageTitle);
                } else {
                    mCurrentItem.setText(pageTitle);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    /**
     * Moves the pager to the tapped page. When the page changes, the pager fires onPageSelected,
     * which rebuilds the row.
     */
    private OnClickListener itemClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            pager.setCurrentItem(position);
        }

    };

    /**
     * The row is rebuilt so the highlight follows the new page, and then the event is forwarded.
     */
    @Override
    public void onPageSelected(int position) {
        setCurrentItem(position);
        notifyDataSetChanged();
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position);
        }
    }
}
