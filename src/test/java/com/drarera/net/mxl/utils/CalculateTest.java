/*
 * Checks Calculate's great-circle distance in kilometres and miles and its travel-time text, which
 * changes with the travel mode and the unit.
 */
package com.drarera.net.mxl.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CalculateTest {

    @Test
    public void distanceIsTheGreatCircleInTheUnitAskedRoundedToOneDecimal() {
        // London to Paris: about 343.6 km or 213.5 miles.
        double km = Calculate.distance(51.5074, -0.1278, 48.8566, 2.3522, "km");
        double miles = Calculate.distance(51.5074, -0.1278, 48.8566, 2.3522, "miles");
        assertEquals(343.6, km, 0.5);
        assertEquals(213.5, miles, 0.5);
        // Passes only if km already has one decimal: rounding it to tenths, e.g. 343.6, leaves it
        // as it is.
        assertEquals(km, Math.round(km * 10) / 10.0, 0);
    }

    @Test
    public void durationDependsOnTheModeAndTheUnit() {
        assertEquals("20 min", Calculate.distanceDuration(5, "bike", "km"));
        assertEquals("30 min", Calculate.distanceDuration(25, "car", "km"));
        // 3.1 miles are 5 km: an hour on foot.
        assertEquals("1 h 0 min", Calculate.distanceDuration(3.1, "walk", "miles"));
    }
}
