/*
 * Checks that NavigationDrawerRecyclerViewAdapter puts a header row at position 0 ahead of the
 * menu items. Its count is therefore one more than the list, and row n binds menu item n - 1.
 */
package com.drarera.net.mxl.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarera.net.mxl.R;
import com.drarera.net.mxl.navigation.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NavigationDrawerRecyclerViewAdapterTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Fills the public title and icon fields that a drawer row needs for binding.
     */
    private static MenuItem item(String title) {
        MenuItem item = new MenuItem();
        item.title = title;
        item.iconRes = android.R.drawable.ic_menu_view;
        return item;
    }

    @Test
    public void theHeaderTakesRowZeroSoRowNShowsMenuItemNMinusOne() {
        List<MenuItem> items = new ArrayList<>();
        items.add(item("Home"));
        items.add(item("Music"));
        NavigationDrawerRecyclerViewAdapter adapter = new NavigationDrawerRecyclerViewAdapter(context, items);

        // Two menu items plus the header row give 3.
        assertEquals(3, adapter.getItemCount());
        // The header row uses a view type of its own, so it gets a different layout from the item
        // rows.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        // The FrameLayout is only the parent used for inflation. createViewHolder and
        // bindViewHolder are the public routes into the adapter's onCreate and onBind.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(context), adapter.getItemViewType(2));
        adapter.bindViewHolder((NavigationDrawerRecyclerViewAdapter.ViewHolder) holder, 2);
        // Row 2 binds list index 1, which is "Music".
        assertEquals("Music", ((TextView) holder.itemView.findViewById(R.id.navigationDrawerItemTitle)).getText().toString());
    }
}
