/*
 * Checks Utilities.convertTimeToString on milliseconds: minutes with two-digit seconds, leftover
 * milliseconds dropped (5999 gives 0:05), and an hours field from one hour on.
 */
package com.cynorex.music_cube.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void timeIsMinutesAndSecondsAndHoursFromOneHourOn() {
        Utilities utilities = new Utilities();
        assertEquals("3:35", utilities.convertTimeToString(215000));
        assertEquals("0:05", utilities.convertTimeToString(5999));
        assertEquals("1:02:05", utilities.convertTimeToString(3725000));
    }
}
