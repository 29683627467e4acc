/*
 * Checks that RecyclerViewOnItemTouchListener turns a tap into a click that carries the touched
 * row's view and adapter position, even after the list has scrolled. The list helper lays out a
 * real RecyclerView so that findChildViewUnder can hit-test rows, and tap sends a down and an up
 * event at one point. The listener is built with null arguments and gets its click callback only
 * after it is attached, and the test expects clicks to arrive anyway.
 */
package com.drarera.net.mxl.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RecyclerViewOnItemTouchListenerTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by the click callback. It stays null, and the position stays -1, until a click arrives.
     */
    private View clickedView;
    private int clickedPosition = -1;

    /**
     * Ten rows of 100 px in a list 300 px tall.
     */
    private RecyclerView list() {
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(context);
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 10;
            }
        });
        // No window lays this list out, so measure and layout are called by hand to give the rows
        // real bounds for hit testing.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 200, 300);
        return recyclerView;
    }

    private static void tap(RecyclerView recyclerView, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Both events share one down time, and the up comes 50 ms later, well under the long-press
        // timeout, so the gesture reads as a tap.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        recyclerView.dispatchTouchEvent(down);
        recyclerView.dispatchTouchEvent(up);
        // Obtained events come from a shared pool and are returned to it once dispatched.
        down.recycle();
        up.recycle();
    }

    @Test
    public void aTapOnARowGivesThatRowsAdapterPosition() {
        RecyclerView recyclerView = list();
        // As in the fragments: built before there is a context or a RecyclerView, the click
        // listener given later.
        RecyclerViewOnItemTouchListener touchListener = new RecyclerViewOnItemTouchListener(null, null);
        recyclerView.addOnItemTouchListener(touchListener);
        touchListener.setOnItemTouchListener(new RecyclerViewOnItemTouchListener.onItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                clickedView = view;
                clickedPosition = position;
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        });
        // Scrolled by two and a half rows, the second row on screen is the list's fourth.
        recyclerView.scrollBy(0, 250);

        // After the 250 px scroll, row 3 (content 300 to 400) sits at 50 to 150 on screen, so y =
        // 120 falls in it, and x = 20 lies inside the 200 px width.
        tap(recyclerView, 20, 120);

        assertEquals(3, clickedPosition);
        // The view passed to onClick must be the very child under the tap point.
        assertSame(recyclerView.findChildViewUnder(20, 120), clickedView);
    }
}
