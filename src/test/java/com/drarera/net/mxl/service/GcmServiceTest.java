/*
 * Sends push broadcasts through the app as GCM would and checks the notifications GcmService
 * posts: their titles, icons and the screen each one opens. Host is started before each test and
 * stopped after it. Titles such as Welcome and the news headline are not in the push extras and
 * are expected to come from content fetched while Host runs. The helpers are used in order: push
 * broadcasts, shown waits for a notification id, and tapTarget reads the intent a tap would
 * launch.
 */
package com.drarera.net.mxl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.drarera.net.mxl.Host;
import com.drarera.net.mxl.MainActionBarActivity;
import com.drarera.net.mxl.WebActivity;
import com.drarera.net.mxl.appmenu.radio.RadioFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages, from GCM's broadcast to the receiver, through GcmService, to the notification. */
@RunWith(RobolectricTestRunner.class)
public class GcmServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Under Robolectric this manager records each posted notification by id, so the asserts can
     * look notifications up.
     */
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** Broadcasts a push message of the type as GCM does. */
    private void push(String type, String territory, String... extras) {
        // The RECEIVE action with the app's package as its category addresses the broadcast to
        // this app, as a real push would be.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("notification_type_id", type).putExtra("territory", territory);
        // Extras are read as key, value pairs, so callers pass an even number of strings.
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        app.sendBroadcast(intent);
    }

    /** The notification with this id once it is shown, or null after a few seconds. */
    private Notification shown(int id) throws InterruptedException {
        // Polls for up to 3000 ms. If the id never appears, the lookup below gives null.
        Host.settleUntil(() -> shadowOf(notifications).getNotification(id) != null, 3000);
        return shadowOf(notifications).getNotification(id);
    }

    private static Intent tapTarget(Notification notification) {
        // A PendingIntent can hold a stack of intents, and the last one is the screen that is
        // opened on top.
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    private static String title(Notification notification) {
        // Throws NullPointerException if the notification has no title extra.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    @Test
    public void eachPushTypeBecomesTheNotificationThatOpensItsPlace() throws Exception {
        // Page types 0, 1, 3 and 4 map by index to pager sections 0, 1, 4 and 5. Type 2, news, is
        // checked below with section 2.
        String[] pageTypes = {"0", "1", "3", "4"};
        int[] sections = {0, 1, 4, 5};
        for (int i = 0; i < pageTypes.length; i++) {
            // Cleared first so that shown cannot return the previous type's notification, which
            // uses the same id.
            notifications.cancelAll();
            push(pageTypes[i], "all_tt", "collapse_key", "DrareRa", "message", "Hello", "notification_id", "1");
            Notification page = shown(GcmService.PAGE_NOTIFICATION_ID);
            // The announcement fetched from the server, with its artwork.
            assertEquals("Welcome", title(page));
            assertNotNull(page.getLargeIcon());
            assertEquals(MainActionBarActivity.class.getName(), tapTarget(page).getComponent().getClassName());
            assertEquals(sections[i], tapTarget(page).getIntExtra("pager_id", -1));
        }
        notifications.cancelAll();
        // Type 3 maps to section 4. Launching its tap target should open MainActionBarActivity on
        // the radio fragment.
        push("3", "all_tt", "collapse_key", "DrareRa", "message", "Hello");
        MainActionBarActivity main = Robolectric.buildActivity(MainActionBarActivity.class,
                tapTarget(shown(GcmService.PAGE_NOTIFICATION_ID))).setup().get();
        // Gives the activity time to switch to the section before its fragment is checked.
        Host.settle(500);
        assertTrue(main.mFragmentContent instanceof RadioFragment);

        notifications.cancelAll();
        push("2", "all_tt", "collapse_key", "News", "summary", "A summary", "article_id", "1001");
        Notification news = shown(GcmService.NEWS_SPORT_NOTIFICATION_ID);
        assertEquals("Small gardens, big harvests", title(news));
        assertEquals(2, tapTarget(news).getIntExtra("pager_id", -1));
        notifications.cancelAll();

        // Alert, announcement and sports open their page; without an id the push's own text is shown.
        push("5", "all_tt", "collapse_key", "Alert", "message", "Rain", "alert_id", "2", "content_page", "http://example.com/5");
        assertOpensThePage(GcmService.ALERT_NOTIFICATION_ID, "Storm alert", "http://example.com/5");
        push("6", "all_tt", "collapse_key", "News", "announcement", "Channels", "content_page", "http://example.com/6");
        assertOpensThePage(GcmService.ANNOUNCEMENT_NOTIFICATION_ID, "News", "http://example.com/6");
        push("7", "all_tt", "collapse_key", "Final", "team_a", "A", "team_b", "B", "content_page", "http://example.com/7");
        assertOpensThePage(GcmService.NEWS_SPORT_NOTIFICATION_ID, "A - B", "http://example.com/7");
    }

    private void assertOpensThePage(int id, String title, String page) throws InterruptedException {
        Notification web = shown(id);
        // Cancelled as soon as it is read, so the next push posted under the same id is not
        // mistaken for this one.
        notifications.cancelAll();
        assertEquals(title, title(web));
        assertEquals(WebActivity.class.getName(), tapTarget(web).getComponent().getClassName());
        assertEquals(page, tapTarget(web).getStringExtra("webAddress"));
    }

    @Test
    public void onlyPushesForAllOrTheDevicesTerritoryAreShown() throws Exception {
        // The GH push is expected to be dropped. The us push is shown below, so under this setup
        // us counts as the device's territory.
        push("0", "GH", "collapse_key", "DrareRa", "message", "Hello");
        push("5", "us", "collapse_key", "Alert", "message", "Rain", "content_page", "http://example.com/");
        // GcmService takes the messages in turn: once the second is shown, the first was handled.
        assertEquals("Alert", title(shown(GcmService.ALERT_NOTIFICATION_ID)));
        // Because the pushes are handled in turn, null here means the GH push was dropped, not
        // merely late.
        assertNull(shadowOf(notifications).getNotification(GcmService.PAGE_NOTIFICATION_ID));
    }

    @Test
    public void aPageAndANewsPushShownTogetherEachOpenTheirOwnPage() throws Exception {
        // Both pushes are sent back to back, before either notification is waited for.
        push("0", "all_tt", "collapse_key", "DrareRa", "message", "Hello", "notification_id", "1");
        push("2", "all_tt", "collapse_key", "News", "summary", "A summary", "article_id", "1001");
        Notification news = shown(GcmService.NEWS_SPORT_NOTIFICATION_ID);
        Notification page = shown(GcmService.PAGE_NOTIFICATION_ID);
        assertEquals("Small gardens, big harvests", title(news));
        assertEquals(2, tapTarget(news).getIntExtra("pager_id", -1));
        // The page's notification keeps its own announcement and page once the news one is shown.
        assertNotNull("the page's notification is not shown", page);
        assertEquals("Welcome", title(page));
        // Each notification keeps its own target: pager 0 here against 2 on the news notification.
        assertEquals(0, tapTarget(page).getIntExtra("pager_id", -1));
    }
}
