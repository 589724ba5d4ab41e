/*
 * Checks that DeviceStatus.formatDuration writes a count of seconds as zero-padded HH:MM:SS.
 */
package com.lecloud.skin.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceStatusTest {

    @Test
    public void formatDurationGivesHoursMinutesSeconds() {
        assertEquals("00:00:00", DeviceStatus.formatDuration(0));
        assertEquals("00:00:59", DeviceStatus.formatDuration(59));
        assertEquals("01:02:05", DeviceStatus.formatDuration(3725));
        // 90000 s is 25 hours, and the hours are not wrapped at 24.
        assertEquals("25:00:00", DeviceStatus.formatDuration(90000));
    }
}
