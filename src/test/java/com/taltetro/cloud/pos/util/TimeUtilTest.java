package com.taltetro.cloud.pos.util;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilTest {

    // RandomHelper.MenuCount finds today's log row by comparing the date part of a stored
    // getTimeString() with getDateTimeString().
    @Test
    public void dateOfTimeStringIsTodaysDate() {
        assertEquals(TimeUtil.getDateTimeString(), TimeUtil.getTimeString().split(" ")[0]);
        assertEquals(TimeUtil.getDateTimeString(), TimeUtil.getMDTimeString(System.currentTimeMillis()));
    }

    // The date pickers start at today: month and day fields are 1-based numbers.
    @Test
    public void timeIntGivesTodaysFields() {
        Calendar c = Calendar.getInstance();
        assertEquals(c.get(Calendar.YEAR), TimeUtil.getTimeInt("yyyy"));
        assertEquals(c.get(Calendar.MONTH) + 1, TimeUtil.getTimeInt("M"));
        assertEquals(c.get(Calendar.DAY_OF_MONTH), TimeUtil.getTimeInt("d"));
    }
}
