/*
 * Checks Convert's dp-to-pixel scaling, media time text and stream reading, on a screen density
 * set by the test's configuration.
 */
package com.drarera.net.mxl.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

/**
 * xhdpi sets a density of 2, so every dp gives two pixels; the plain Application replaces the
 * app's own application class for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class, qualifiers = "xhdpi")
public class ConvertTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void densityIndependentPixelsScaleByTheScreenDensity() {
        assertEquals(32f, Convert.dipToPixels(16, context), 0f);
        // 10.3 dp is 20.6 px, rounded to the nearest pixel.
        assertEquals(21, Convert.dpToPixel(context, 10.3f));
    }

    @Test
    public void mediaTimeShowsHoursOnlyFromAnHourOn() {
        assertEquals("00:00", Convert.stringToTime(0));
        // 65999 ms is 65.999 s, shown as "01:05": the part-second is dropped, not rounded up.
        assertEquals("01:05", Convert.stringToTime(65999));
        // 3725000 ms is 1 h 2 min 5 s; the hour has no leading zero.
        assertEquals("1:02:05", Convert.stringToTime(3725000));
    }

    @Test
    public void streamTextLosesItsSurroundingWhiteSpaceSoErrorRepliesMatch() {
        // The trailing newline is dropped, so the text equals "ERROR" exactly.
        assertEquals("ERROR", Convert.streamToString(new ByteArrayInputStream("ERROR\n".getBytes(StandardCharsets.UTF_8))));
    }
}
