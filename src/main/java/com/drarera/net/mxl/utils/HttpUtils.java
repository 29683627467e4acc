package com.drarera.net.mxl.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class HttpUtils {

    /**
     * The decoded query parameters of a URL, e.g. {st=1400000000, et=1400003600, mid=42} for
     * "http://host/v.m3u8?st=1400000000&et=1400003600&mid=42". Null when the URL has no query.
     * A name without "=" maps to "", and the first of repeated names is kept.
     */
    public static Map<String, String> queryString(String url) {
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        int end = url.indexOf('#', start);
        String query = url.substring(start + 1, end < 0 ? url.length() : end);
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!params.containsKey(name)) {
                params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return params;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
