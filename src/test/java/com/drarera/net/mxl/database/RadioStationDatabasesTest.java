/*
 * Checks the favorite and recent radio station stores, using the app context that Robolectric
 * provides. Each step opens a new database object on the same context, so each assert shows that
 * rows persist across instances and are not held inside one object. Every station comes from the
 * station helper, and stations differ only in id and name.
 */
package com.drarera.net.mxl.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.drarera.net.mxl.appmenu.radio.RadioStation;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RadioStationDatabasesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds a RadioStation from JSON with fixed frequency, place, logo and one stream entry, so
     * the tests can tell stations apart by id and name alone.
     */
    static RadioStation station(String id, String name) throws Exception {
        return new RadioStation(new JSONObject().put("id", id).put("name", name).put("frequency", "98.1")
                .put("city", "Lyon").put("country_code", "FR").put("country", "France").put("logo_url", "http://x/logo.png")
                .put("streams", new JSONObject().put("stream", "aHR0cDovL3gvcw==")));
    }

    @Test
    public void favoritesAreStoredOncePerStationSortedByNameAndDeleted() throws Exception {
        RadioStation zulu = station("7", "Zulu FM"), alpha = station("3", "Alpha");
        assertTrue(new FavoriteRadioStationsDatabase(context).insertToFavoriteRadioStations(zulu) > 0);
        assertTrue(new FavoriteRadioStationsDatabase(context).insertToFavoriteRadioStations(alpha) > 0);
        // A second insert of the same station still reports a positive result. The list below
        // holds two entries, so the store keeps one row per station, not one per insert.
        assertTrue(new FavoriteRadioStationsDatabase(context).insertToFavoriteRadioStations(zulu) > 0);

        ArrayList<RadioStation> list = new FavoriteRadioStationsDatabase(context).getFavoriteRadioStations();
        assertEquals(2, list.size());
        // Alpha, id 3, comes first although it was inserted after Zulu FM, so the list is ordered
        // by name and not by insertion.
        assertEquals("3", list.get(0).getId());
        assertEquals("Zulu FM", list.get(1).getNameOrigin());
        // The stream data is expected back unchanged after a round trip through the store.
        assertEquals(zulu.getStreams(), list.get(1).getStreams());

        assertTrue(new FavoriteRadioStationsDatabase(context).isOnFavoriteList(zulu));
        assertTrue(new FavoriteRadioStationsDatabase(context).deleteFromFavoriteList(zulu));
        assertFalse(new FavoriteRadioStationsDatabase(context).isOnFavoriteList(zulu));
    }

    @Test
    public void recentListPutsTheStationPlayedLastFirst() throws Exception {
        new RecentRadioStationsDatabase(context).insertToRecentRadioStations(station("1", "One"));
        // Waits over a second between inserts so the two stations get distinct play times and the
        // newest-first order does not rest on equal times.
        Thread.sleep(1100);
        new RecentRadioStationsDatabase(context).insertToRecentRadioStations(station("2", "Two"));
        assertEquals("2", new RecentRadioStationsDatabase(context).getRecentRadioStations().get(0).getId());

        Thread.sleep(1100);
        // Playing station 1 again moves it to the front without adding a row, so the list stays at
        // two entries.
        new RecentRadioStationsDatabase(context).insertToRecentRadioStations(station("1", "One"));
        ArrayList<RadioStation> list = new RecentRadioStationsDatabase(context).getRecentRadioStations();
        assertEquals(2, list.size());
        assertEquals("1", list.get(0).getId());
    }
}
