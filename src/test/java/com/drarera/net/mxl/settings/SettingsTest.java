/*
 * Robolectric tests, each run between Host.start and Host.stop, that change a preference on a
 * settings screen and then check the part of the app that reads it: the analytics opt-out, the
 * type of a newly built map, the caller number sent to a cast TV, and whether news and sports
 * pushes raise a notification. The helpers work in a chain: open clicks a menu item, checks which
 * activity the click started and builds it from that intent; fragment and list reach the screen's
 * PreferenceFragment and its ListView; tap clicks a preference's row and, for a list preference, a
 * choice in the dialog that opens. The last test builds the PreferenceActivity forms directly,
 * without menus.
 */
package com.drarera.net.mxl.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.media.MediaRouter;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarera.net.mxl.ChromeCast.cast.VideoCastManager;
import com.drarera.net.mxl.Host;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.R;
import com.drarera.net.mxl.appmenu.places.MapPane;
import com.drarera.net.mxl.service.GcmService;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The settings screens, opened from their menu entries, and the readers of what they change. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The namespace shownOn reads the last cast message from; the caller checks only see what the
     * app sent on this namespace.
     */
    private static final String CAST_NAMESPACE = "urn:x-cast:com.drarera.net.mxl";

    /**
     * The Robolectric application, used for system services, the GoogleAnalytics instance, push
     * broadcasts and default shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        // As an @After method this runs even when the test fails, so a failed test doesn't leave
        // the host started for the next one.
        Host.stop();
    }

    /** Taps the menu entry and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int menuItem, Class<T> screen) throws InterruptedException {
        shadowOf(from).clickMenuItem(menuItem);
        // The intent the menu click started; when the click started nothing this is null and the
        // next line fails the test with a NullPointerException.
        Intent started = shadowOf(from).getNextStartedActivity();
        // Compares class names, so a menu entry that opens the wrong screen fails here, before any
        // activity is built.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // Building from the started intent passes its extras on; setup takes the screen through
        // create, start and resume, so its fragments exist when the caller looks them up.
        T activity = Robolectric.buildActivity(screen, started).setup().get();
        Host.settle(100);
        return activity;
    }

    /**
     * The frame is the container the screen put its PreferenceFragment in; an empty frame gives
     * null, and a fragment of another type gives a ClassCastException.
     */
    private static PreferenceFragment fragment(Activity screen, int frame) {
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(frame);
    }

    /** Taps the preference's row in the list; for a list preference, then picks the choice. */
    private static void tap(ListView list, Preference preference, int choice) throws InterruptedException {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Matches by identity, not equals, so only the row holding this very Preference object
            // is clicked.
            if (adapter.getItem(i) == preference) {
                // ListView positions count header views while adapter indices don't, so with one
                // header, adapter item 3 is clicked at position 4.
                list.performItemClick(null, i + list.getHeaderViewsCount(), adapter.getItemId(i));
            }
        }
        // A negative choice means no dialog, as for the check rows that toggle on the click
        // itself; otherwise choice is the index in the dialog's list, e.g. 2 on the map type list
        // gives "Satellite" in the map test.
        if (choice >= 0) {
            // Lets the dialog open before ShadowDialog.getLatestDialog fetches it.
            Host.settle(100);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, choice, choice);
            // The choice is kept when the dialog's dismissal arrives.
            Host.settle(100);
        }
    }

    private static ListView list(PreferenceFragment fragment) {
        // android.R.id.list is the id a PreferenceFragment's layout gives its ListView; getView is
        // null until the fragment's view is created, so call this only on a screen returned by
        // open.
        return (ListView) fragment.getView().findViewById(android.R.id.list);
    }

    @Test
    public void generalSettingsOpenFromTheHomeMenuAndTheAnalyticsOptOutStopsTheHits() throws Exception {
        MainActionBarActivity main = Host.launch(0);
        GeneralSettingsHoneyComb screen = open(main, R.id.menu_home_settings, GeneralSettingsHoneyComb.class);
        PreferenceFragment general = fragment(screen, R.id.general_prefs_content_frame);
        // Before any tap, these summaries show the stored defaults.
        assertEquals("1.0", general.findPreference("about_build_version").getSummary());
        assertEquals("Normal", general.findPreference("use_map_type").getSummary());
        Preference analytics = general.findPreference("collect_analytics_data");
        assertEquals("Anonymous usage data is sent", analytics.getSummary());

        // The analytics row toggles on the click, with no dialog, hence -1.
        tap(list(general), analytics, -1);
        assertEquals("No usage data is sent", analytics.getSummary());
        screen.finish();
        // Finishing the settings screen has not yet changed the GoogleAnalytics opt-out.
        assertFalse(GoogleAnalytics.getInstance(app).getAppOptOut());
        // The next screen's hit reads the choice.
        main.mMenuListFragment.switchFragment(3);
        Host.settle(300);
        assertTrue(GoogleAnalytics.getInstance(app).getAppOptOut());
    }

    @Test
    public void mapSettingsOpenFromTheMapPaneMenuAndTheMapTypeReachesTheMap() throws Exception {
        MapPane map = Robolectric.buildActivity(MapPane.class).setup().get();
        MapSettingsHoneyComb screen = open(map, R.id.map_settings, MapSettingsHoneyComb.class);
        PreferenceFragment settings = fragment(screen, R.id.map_prefs_content_frame);
        Preference mapType = settings.findPreference("use_map_type");
        assertEquals("Normal", mapType.getSummary());

        tap(list(settings), mapType, 2);
        assertEquals("Satellite", mapType.getSummary());
        // A second pane is built so that the map type is read by a map created after the change;
        // the first pane isn't checked.
        MapPane next = Robolectric.buildActivity(MapPane.class).setup().get();
        Host.settle(100);
        SupportMapFragment fragment = (SupportMapFragment) next.getSupportFragmentManager().findFragmentById(R.id.map);
        // A one-element array, because the lambda can only assign into an effectively final
        // variable.
        GoogleMap[] shown = new GoogleMap[1];
        fragment.getMapAsync(m -> shown[0] = m);
        // Gives the map callback time to run; if it hasn't run, shown[0] is null and the next line
        // throws.
        Host.settle(50);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, shown[0].getMapType());
    }

    @Test
    public void tvSettingsOpenFromTheRadioAndTvMenusAndIncomingCallGatesTheCallerShownOnTheTv() throws Exception {
        // The route is added before launch; the route dialog below clicks its first item, which
        // the test takes to be this route.
        MediaRouter.RouteInfo tv = MediaRouter.addRoute("tv-1", "Living room");
        MainActionBarActivity main = Host.launch(4);
        // The radio is cast to the TV with the route button.
        Menu menu = ((Toolbar) main.findViewById(R.id.app_toolbar)).getMenu();
        ((MenuItemImpl) menu.findItem(R.id.radio_media_route_menu_item)).invoke();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        Host.settle(300);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Sets a ringing call with the given number through the TelephonyManager shadow.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "2125550100");
        // Waits, with a limit of 3000 passed to settleUntil, until the last cast message holds the
        // number in its formatted form: 2125550100 as "(212) 555-0100".
        assertTrue(Host.settleUntil(() -> shownOn(tv).contains("(212) 555-0100"), 3000));

        TVHoneyComb screen = open(main, R.id.radio_settings, TVHoneyComb.class);
        PreferenceFragment settings = fragment(screen, R.id.prefs_content_frame);
        assertEquals("Volume buttons control: Cast device", settings.findPreference("volume_target").getSummary());
        Preference calls = settings.findPreference("incoming_call");
        tap(list(settings), calls, -1);
        assertEquals("Incoming calls are not shown on the TV", calls.getSummary());
        screen.finish();
        // The call goes idle first, so the next ringing state is a new call with a new number
        // rather than a repeat of the current state.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "2125550199");
        // A fixed wait, since the absence of the number can't be waited for as a condition.
        Host.settle(500);
        assertFalse(shownOn(tv).contains("(212) 555-0199"));

        // The TV settings are also reached through action_settings after switchFragment(5); open's
        // own check on the started class is the assertion here.
        main.mMenuListFragment.switchFragment(5);
        Host.settle(500);
        open(main, R.id.action_settings, TVHoneyComb.class);
        // Ends the cast session and removes the route added at the start, so neither remains for
        // later tests.
        VideoCastManager.getInstance().disconnect();
        MediaRouter.removeRoute(tv);
    }

    /** The last message the app sent to the cast device. */
    private static String shownOn(MediaRouter.RouteInfo tv) {
        // String.valueOf turns a missing message (null) into "null", so contains works while
        // settleUntil is still waiting for the first message.
        return String.valueOf(tv.getRemoteMediaPlayer().getLastMessage(CAST_NAMESPACE));
    }

    @Test
    public void newsSettingsOpenFromTheNewsMenuAndTheOptOutsStopNewsAndSportsPushes() throws Exception {
        MainActionBarActivity main = Host.launch(2);
        NewsSettingsHoneyComb screen = open(main, R.id.menu_news_settings, NewsSettingsHoneyComb.class);
        PreferenceFragment settings = fragment(screen, R.id.prefs_content_frame);
        // Both opt-outs start on and use the same summaries, so one loop checks each and turns it
        // off.
        for (String key : new String[] {"news_notification", "sports_notification"}) {
            Preference optOut = settings.findPreference(key);
            assertEquals("Notifications are on", optOut.getSummary());
            tap(list(settings), optOut, -1);
            assertEquals("Notifications are off", optOut.getSummary());
        }

        push("2", "article_id", "1001");
        push("7", "team_a", "A", "team_b", "B");
        // GcmService takes the messages in turn: once this alert is shown, the two before it were handled.
        push("5", "message", "Storm");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits up to 3000 for the alert; its arrival is what allows the absence check on the next
        // line.
        assertTrue(Host.settleUntil(() -> shadowOf(notifications).getNotification(GcmService.ALERT_NOTIFICATION_ID) != null, 3000));
        // With both opt-outs off, no notification stands under the news and sports id.
        assertNull(shadowOf(notifications).getNotification(GcmService.NEWS_SPORT_NOTIFICATION_ID));
    }

    /** A push message of the type, for every territory, as GCM delivers it. */
    private void push(String type, String... extras) {
        // Builds the broadcast as GCM delivers it, with its action and the app package as
        // category, plus the fields every push here carries: type, territory, collapse key and
        // content page.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("notification_type_id", type).putExtra("territory", "all_tt").putExtra("collapse_key", "DrareRa")
                .putExtra("content_page", "http://example.com/");
        // The extras are read as key/value pairs: push("7", "team_a", "A", "team_b", "B") adds
        // team_a=A and team_b=B; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
    }

    @Test
    public void thePreferenceActivityFormsShowTheirPreferencesAndFollowAChange() throws Exception {
        // The older PreferenceActivity forms are built directly, without a menu.
        GeneralSettings general = Robolectric.buildActivity(GeneralSettings.class).setup().get();
        assertEquals("1.0", general.findPreference("about_build_version").getSummary());
        tap(general.getListView(), general.findPreference("termination_policy"), 1);
        assertEquals("Stop playing when the phone disconnects", general.findPreference("termination_policy").getSummary());

        TVSettings tv = Robolectric.buildActivity(TVSettings.class).setup().get();
        // TVSettings shows the policy chosen in GeneralSettings without being touched, so both
        // read the same stored value.
        assertEquals("Stop playing when the phone disconnects", tv.findPreference("termination_policy").getSummary());
        tap(tv.getListView(), tv.findPreference("volume_target"), 1);
        assertEquals("Volume buttons control: Phone", tv.findPreference("volume_target").getSummary());

        MapSettings map = Robolectric.buildActivity(MapSettings.class).setup().get();
        tap(map.getListView(), map.findPreference("use_map_type"), 3);
        assertEquals("Terrain", map.findPreference("use_map_type").getSummary());

        NewsSettings news = Robolectric.buildActivity(NewsSettings.class).setup().get();
        tap(news.getListView(), news.findPreference("sports_notification"), -1);
        assertEquals("Notifications are off", news.findPreference("sports_notification").getSummary());
        // true is the fallback, so the assertion only passes if false was actually stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sports_notification", true));
    }
}
