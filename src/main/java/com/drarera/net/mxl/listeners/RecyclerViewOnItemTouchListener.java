package com.drarera.net.mxl.listeners;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a RecyclerView's rows into onClick / onLongClick with the row's
 * adapter position. Fragments build it in field initialisers, while their context and
 * RecyclerView are still null, so neither argument is used: the gesture detector is made from the
 * RecyclerView that the first touch comes from.
 */
public class RecyclerViewOnItemTouchListener implements RecyclerView.OnItemTouchListener {

    private onItemClickListener mListener;
    private GestureDetector mGestureDetector;
    private RecyclerView mRecyclerView;

    public interface onItemClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Taps are ignored until setOnItemTouchListener gives a listener.
     */
    public RecyclerViewOnItemTouchListener(Context context, RecyclerView recyclerView) {
    }

    public RecyclerViewOnItemTouchListener(Context context, RecyclerView recyclerView, onItemClickListener listener) {
        mListener = listener;
    }

    public void setOnItemTouchListener(onItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        // A fragment's new view brings a new RecyclerView; a long press looks in the latest one.
        mRecyclerView = recyclerView;
        if (mGestureDetector == null) {
            mGestureDetector = new GestureDetector(recyclerView.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = mRecyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && mListener != null) {
                        mListener.onLongClick(child, mRecyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }
        // Every event goes to the detector, which sees a tap only when it has had the down too.
        boolean tap = mGestureDetector.onTouchEvent(event);
        View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
        if (tap && child != null && mListener != null) {
            mListener.onClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // The rows and the RecyclerView's scrolling still get every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
