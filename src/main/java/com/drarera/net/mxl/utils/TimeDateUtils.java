package com.drarera.net.mxl.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the server's dates, which start with "yyyy-MM-dd" (a time may follow). Text in another
 * form is returned unchanged.
 */
public class TimeDateUtils {

    /**
     * The weekday of a forecast date in the device language, e.g. "Monday" for "2015-06-01".
     */
    public static String toDay(String date) {
        Date parsed = parse(date);
        return parsed == null ? date : new SimpleDateFormat("EEEE", Locale.getDefault()).format(parsed);
    }

    /**
     * The subscription's expiry date in the device's medium date form, e.g. "Jun 1, 2015".
     */
    public static String toSubscriptionDate(String date) {
        Date parsed = parse(date);
        return parsed == null ? date : DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(parsed);
    }

    private static Date parse(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }
}
