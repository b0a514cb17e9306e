/*
 * DateTimeUtils.getDifference shows only the largest whole unit and drops the rest: 1 h 30 min
 * gives "1 hours" and 59 min 59 s gives "59 minutes". It returns "-" when the end is before the
 * start, equal to it, or when a date is null. createDate gives null for text that does not match
 * DATE_TIME_PATTERN.
 */
package com.alrorex.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private String difference(String from, String to) {
        return DateTimeUtils.getDifference(context,
                DateTimeUtils.createDate(DateTimeUtils.DATE_TIME_PATTERN, from),
                DateTimeUtils.createDate(DateTimeUtils.DATE_TIME_PATTERN, to));
    }

    @Test
    public void onlyTheLargestWholeUnitIsShown() {
        assertEquals("1 hours", difference("2026-12-16 10:00:00", "2026-12-16 11:30:00"));
        assertEquals("59 minutes", difference("2026-12-16 10:00:00", "2026-12-16 10:59:59"));
        assertEquals("1 days", difference("2026-12-16 10:00:00", "2026-12-17 10:00:00"));
    }

    @Test
    public void anEndBeforeTheStartUnderASecondOrAMissingDateGivesTheMarker() {
        assertEquals("-", difference("2026-12-16 10:00:00", "2026-12-16 09:00:00"));
        assertEquals("-", difference("2026-12-16 10:00:00", "2026-12-16 10:00:00"));
        assertEquals("-", DateTimeUtils.getDifference(context, null, new Date()));
        assertNull(DateTimeUtils.createDate(DateTimeUtils.DATE_TIME_PATTERN, "16.12.2026"));
    }
}
