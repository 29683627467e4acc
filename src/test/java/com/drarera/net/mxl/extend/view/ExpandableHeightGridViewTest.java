/*
 * Checks that an expanded ExpandableHeightGridView takes the full height of its rows when measured
 * with no height limit. Its adapter supplies six cells of fixed height in two columns.
 */
package com.drarera.net.mxl.extend.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExpandableHeightGridViewTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void anExpandedGridInsideAScrollViewIsAsTallAsAllItsRows() {
        ExpandableHeightGridView grid = new ExpandableHeightGridView(context);
        grid.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        grid.setNumColumns(2);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return 6;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = new TextView(context);
                // Each cell asks for 50 px, so every row is 50 px tall.
                cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return cell;
            }
        });
        // Expansion is switched on before the only measure call, so that call already sees the
        // expanded grid.
        grid.setExpanded(true);

        // A ScrollView measures its child with no height limit.
        grid.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // Six items over two columns give 6 / 2 = 3 rows, and 3 × 50 = 150, with no spacing or
        // padding set on the grid.
        assertEquals(150, grid.getMeasuredHeight());
    }
}
