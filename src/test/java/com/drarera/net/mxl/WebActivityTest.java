/*
 * Starts WebActivity with a webAddress extra and checks the WebView it sets up: the address
 * loaded, JavaScript on, a user agent beginning "DrareRa(", and a "DrareRa" JavaScript interface.
 * Through that interface it opens another WebActivity. It then opens a market: store address when
 * only a browser handles http, and expects the web store address to be started instead.
 */
package com.drarera.net.mxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void thePageLoadsAndItsDrareRaBridgeOpensPagesAndTheStore() {
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("webAddress", "http://example.com/alert"))
                .setup().get();
        WebView webView = (WebView) activity.findViewById(R.id.webActivityContainer);
        assertEquals("http://example.com/alert", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().startsWith("DrareRa("));

        JsObject bridge = (JsObject) shadowOf(webView).getJavascriptInterface("DrareRa");
        bridge.startWebActivity("http://example.com/next");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://example.com/next", next.getStringExtra("webAddress"));

        // No store app here: the store's address falls back to the store's web page in the browser.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With checkActivities on, starting an intent that no registered activity resolves fails,
        // so the market: intent has no target and only the http fallback can start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "Browser"));
        // The filter matches ACTION_VIEW with an http scheme and the default category that
        // implicit startActivity intents carry.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("http");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(new ComponentName("browser", "Browser"), web);
        bridge.openStore("market://details?id=com.drarera.net.mxl");
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.drarera.net.mxl"),
                shadowOf(activity).getNextStartedActivity().getData());
    }
}
