/*
 * Checks ToastLogger's time arithmetic on plain JVM values, with no Android runtime involved.
 */
package com.ixletro;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToastLoggerTest {
    private final ToastLogger timer = new ToastLogger();

    @Test
    public void millisToTimerPadsSecondsAndAddsHoursFromOneHour() {
        // 999 ms truncates to 0:00. Hours appear only from 3,600,000 ms, and then minutes are
        // padded to two digits, as in 1:02:03.
        assertEquals("0:00", timer.millisToTimer(999));
        assertEquals("1:05", timer.millisToTimer(65_000));
        assertEquals("59:59", timer.millisToTimer(3_599_999));
        assertEquals("1:00:00", timer.millisToTimer(3_600_000));
        assertEquals("1:02:03", timer.millisToTimer(3_723_000));
    }

    @Test
    public void progressPercentageStaysWithinZeroToHundred() {
        // A total of 0 or below gives 0 instead of dividing by it. 500 of 2000 gives 25, and a
        // position past the end caps at 100.
        assertEquals(0, timer.getProgressPercentage(500, 0));
        assertEquals(0, timer.getProgressPercentage(500, -1));
        assertEquals(25, timer.getProgressPercentage(500, 2000));
        assertEquals(100, timer.getProgressPercentage(2100, 2000));
    }

    @Test
    public void progressToTimerIsTheInverseOfThePercentage() {
        // 50% of 2000 ms is 1000 ms, 0% is 0, and 100% returns the whole duration.
        assertEquals(1000, timer.progressToTimer(50, 2000));
        assertEquals(0, timer.progressToTimer(0, 2000));
        assertEquals(7_200_000, timer.progressToTimer(100, 7_200_000));
    }
}
