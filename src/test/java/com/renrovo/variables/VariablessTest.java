/*
 * Checks that a trip's average speed leaves out stopped time, that the maximum keeps the highest
 * speed set while the current speed follows the latest, and that a new trip averages zero.
 */
package com.renrovo.variables;

import static org.junit.Assert.*;

import org.junit.Test;

public class VariablessTest {

    @Test
    public void averageLeavesOutTimeSpentStoppedAndMaximumKeepsTheHighest() {
        Variabless trip = new Variabless(null);
        trip.addDistance(1000);
        trip.setTime(120000);
        trip.addStoppedTime(60);
        trip.setCurSpeed(80);
        trip.setCurSpeed(40);
        assertEquals("60.0 km/h", trip.getAverageSpeedKmh());
        // 37.3 mph is 60 km/h times about 0.621, rounded to one decimal.
        assertEquals("37.3 mph", trip.getAverageSpeedMph());
        assertEquals("80.0 km/h", trip.getMaxSpeedKmh());
        assertEquals(40, trip.getCurSpeed(), 0);
        assertEquals("0.0 km/h", new Variabless(null).getAverageSpeedKmh());
    }
}
