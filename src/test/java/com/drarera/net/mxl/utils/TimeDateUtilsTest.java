/*
 * Checks TimeDateUtils' weekday and date text; each test runs with the default locale set to US,
 * since day names and date patterns follow it, and the locale from before the test is put back
 * afterwards.
 */
package com.drarera.net.mxl.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.Locale;

public class TimeDateUtilsTest {

    private Locale locale;

    @Before
    public void english() {
        locale = Locale.getDefault();
        Locale.setDefault(Locale.US);
    }

    @After
    public void restore() {
        Locale.setDefault(locale);
    }

    @Test
    public void forecastDatesBecomeWeekdays() {
        assertEquals("Monday", TimeDateUtils.toDay("2015-06-01"));
    }

    @Test
    public void expiryDatesAreShownAsDatesWithoutTheirTime() {
        assertEquals("Jun 1, 2015", TimeDateUtils.toSubscriptionDate("2015-06-01 23:59:59"));
    }

    @Test
    public void textThatIsNoDateIsShownAsItIs() {
        // Neither method throws on text it can't parse: each returns that text unchanged.
        assertEquals("Mon", TimeDateUtils.toDay("Mon"));
        assertEquals("", TimeDateUtils.toSubscriptionDate(""));
    }
}
