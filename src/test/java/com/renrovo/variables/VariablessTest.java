package com.renrovo.variables;

import static org.junit.Assert.*;

import org.junit.Test;

public class VariablessTest {

    @Test
    public void averageLeavesOutTimeSpentStoppedAndMaximumKeepsTheHighest() {
        Variabless trip = new Variabless(null);
        trip.DistancePlus(1000);
        trip.setTime(120000);
        trip.PutStoppedTime(60);
        trip.setCowCurSpeed(80);
        trip.setCowCurSpeed(40);
        assertEquals("60.0 km/h", trip.eastKMaverageSpeedo());
        assertEquals("37.3 mph", trip.getUSmAvgSpeedo());
        assertEquals("80.0 km/h", trip.eastKMmaxSpeed());
        assertEquals(40, trip.takeTheSpeed(), 0);
        assertEquals("0.0 km/h", new Variabless(null).eastKMaverageSpeedo());
    }
}
