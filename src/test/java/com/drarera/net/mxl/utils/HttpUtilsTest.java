/*
 * Checks that HttpUtils.queryString maps a URL's query parameters to their decoded values, and
 * gives null rather than an empty map when there is no query.
 */
package com.drarera.net.mxl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.Map;

public class HttpUtilsTest {

    @Test
    public void queryParametersOfAStreamUrlAreDecoded() {
        Map<String, String> params = HttpUtils.queryString("http://tv.example/live.m3u8?st=1400000000&et=1400003600&mid=4%2B2");
        assertEquals("1400000000", params.get("st"));
        assertEquals("1400003600", params.get("et"));
        // %2B decodes to a literal plus sign, not a space.
        assertEquals("4+2", params.get("mid"));
        assertNull(params.get("ch"));
    }

    @Test
    public void aUrlWithoutQueryHasNoParameters() {
        assertNull(HttpUtils.queryString("http://tv.example/live.m3u8"));
    }
}
