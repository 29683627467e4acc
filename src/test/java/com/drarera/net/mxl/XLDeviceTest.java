/*
 * Checks XLDevice under Robolectric: its identity getters never return null, its country codes
 * come back in upper case, and getStatus posts the device identity to the main server and returns
 * the parsed reply, or null when the call fails. A JDK HttpServer on a free loopback port is set
 * as the JVM's HTTP proxy, so plain-HTTP requests reach it. It records each request's method, URI
 * and body in request and answers with replyStatus and reply, which a test may change before
 * calling getStatus. startServer runs before every test and stopServer after it, so the JVM-wide
 * proxy properties never outlive a test.
 */
package com.drarera.net.mxl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class XLDeviceTest {

    /**
     * The Robolectric application context, shared by every XLDevice built in these tests.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Holds the last request as "METHOD URI", a newline, then the body; it stays null until a
     * request arrives.
     */
    private String request;
    /**
     * JUnit builds a new instance for each test, so these defaults (a 200 reply with an active
     * device) come back for every test unless it overrides them.
     */
    private int replyStatus = 200;
    private String reply = "{\"device\":{\"status\":\"Active\"}}";

    @Before
    public void startServer() throws Exception {
        // The server stands in for the main server: the app's requests reach it as their proxy.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The single "/" context catches every path, because a proxied request carries the main
        // server's absolute URI rather than a local path.
        server.createContext("/", exchange -> {
            // The newline after the request line lets the status test split the request line from
            // the body.
            request = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The length sent is that of the encoded bytes rather than the string, so it matches
            // what is written even for multi-byte characters.
            byte[] body = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(replyStatus, body.length);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the client would wait for more
            // body.
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // Port 0 was asked for at creation, so the port actually bound is read back from the
        // server's address.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopServer() {
        // System properties are JVM-wide, so they are cleared here to keep later tests from
        // routing through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    @Test
    public void identityStringsAreEmptyRatherThanNullWhereTheDeviceHasNone() {
        XLDevice device = new XLDevice(context);
        // Covers each string getter whose value depends on what the device reports.
        for (String value : new String[] {device.getPlatform(), device.getApplicationType(), device.getApplicationVersion(),
                device.getApplicationUniqueID(), device.getXLID(), device.getNetworkOperator(), device.getNetworkCountryIso(),
                device.getSimCountryIso(), device.getIMEI(), device.getMacAddress(), device.getSimSerialNumber(),
                device.getLocaleISOCountry(), device.getOSVersion()}) {
            assertNotNull(value);
        }
        // The installation id is made once and kept.
        assertFalse(device.getApplicationInstallationID().isEmpty());
        // A second XLDevice on the same context gets the same id, so the id is stored and reused
        // rather than made for each instance.
        assertEquals(device.getApplicationInstallationID(), new XLDevice(context).getApplicationInstallationID());
    }

    @Test
    public void countryCodesAreUpperCaseAsLocaleCountriesAre() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // These values are set in lower case on the shadowed TelephonyManager, so the upper-case
        // results below come from XLDevice.
        shadowOf(telephony).setNetworkCountryIso("gb");
        shadowOf(telephony).setSimCountryIso("us");
        Locale locale = Locale.getDefault();
        // Locale's constructor upper-cases the country, so getLocaleISOCountry sees "MM", and
        // Constant maps that country to "miles".
        Locale.setDefault(new Locale("en", "mm"));
        try {
            XLDevice device = new XLDevice(context);
            assertEquals("GB", device.getNetworkCountryIso());
            assertEquals("US", device.getSimCountryIso());
            assertEquals("miles", Constant.getDistanceUnit(device.getLocaleISOCountry()));
        } finally {
            // The default locale is also JVM-wide and must be restored even when an assertion
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void statusPostsTheDeviceIdentityToTheMainServerAndReturnsTheReply() throws Exception {
        XLDevice device = new XLDevice(context);
        JSONObject status = device.getStatus();

        assertEquals("Active", status.getJSONObject("device").getString("status"));
        // A limit of 2 keeps the body in one piece, since Base64.DEFAULT ends its output with a
        // newline that lands inside the body.
        String[] lines = request.split("\n", 2);
        assertEquals("POST " + Constant.getServer("main") + "repository/?device=status&platform=" + device.getPlatform()
                + "&app_type=" + device.getApplicationType() + "&app_version=" + device.getApplicationVersion(), lines[0]);
        // The installation id is sent Base64-encoded, built from the string's default-charset
        // bytes.
        String id = Base64.encodeToString(device.getApplicationInstallationID().getBytes(), Base64.DEFAULT);
        // The offset 15 is the length of "&app_unique_id=", so only the prefix up to that key is
        // compared and the unique id's value is skipped.
        assertEquals("app_installation_id=" + id + "&app_unique_id=", lines[1].substring(0, lines[1].indexOf("&app_unique_id=") + 15));
        // The offset 6 is the length of "&imei=", so this span runs from xl_id through the empty
        // operator fields and stops at the imei key.
        assertEquals("&xl_id=&gsm_operator_code=&gsm_operator_iso_country=&imei=",
                lines[1].substring(lines[1].indexOf("&xl_id="), lines[1].indexOf("&imei=") + 6));
        // sim_serial_number comes last and is empty, so the tail of the body is exactly its key.
        assertEquals("&sim_serial_number=", lines[1].substring(lines[1].indexOf("&sim_serial_number=")));
    }

    @Test
    public void statusIsNullWhenTheServerFails() {
        // A 500 status with a non-JSON body must give null rather than an exception.
        replyStatus = 500;
        reply = "ERROR";
        assertNull(new XLDevice(context).getStatus());
    }
}
