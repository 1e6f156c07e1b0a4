package com.snail.jj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    private static long at(int year, int month, int day, int hour, int minute, int second) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day, hour, minute, second);
        return c.getTimeInMillis();
    }

    /** MyApplication asks for the proxy info at most once a day */
    @Test
    public void isSameDataSplitsAtLocalMidnight() {
        long lateEvening = at(2026, Calendar.DECEMBER, 14, 23, 59, 59);
        long justAfterMidnight = at(2026, Calendar.DECEMBER, 15, 0, 0, 1);
        long morning = at(2026, Calendar.DECEMBER, 15, 8, 0, 0);
        long sameDayLastYear = at(2025, Calendar.DECEMBER, 15, 8, 0, 0);
        assertFalse(CommonUtil.isSameData(lateEvening, justAfterMidnight));
        assertTrue(CommonUtil.isSameData(justAfterMidnight, morning));
        assertFalse(CommonUtil.isSameData(sameDayLastYear, morning));
        // a first run stores 0
        assertFalse(CommonUtil.isSameData(0L, morning));
    }

    @Test
    public void checkPwdTakesSixToSixteenLettersDigitsOrSymbols() {
        assertTrue(CommonUtil.checkPwd("abc123"));
        assertTrue(CommonUtil.checkPwd("123456"));
        assertTrue(CommonUtil.checkPwd("a_b.c!d@"));
        assertFalse(CommonUtil.checkPwd("ab12"));
        assertFalse(CommonUtil.checkPwd("abc 123"));
        assertFalse(CommonUtil.checkPwd("密码abc123"));
        assertFalse(CommonUtil.checkPwd("abcdefgh123456789"));
        assertFalse(CommonUtil.checkPwd(null));
    }

    /** UploadLogWorker compares stored dates with today */
    @Test
    public void dateCompareOrdersDatesAndTreatsBadInputAsEqual() {
        assertEquals(-1, CommonUtil.dateCompare("2026-12-14", "2026-12-15", "yyyy-MM-dd"));
        assertEquals(0, CommonUtil.dateCompare("2026-12-15", "2026-12-15", "yyyy-MM-dd"));
        assertEquals(1, CommonUtil.dateCompare("2027-01-01", "2026-12-31", "yyyy-MM-dd"));
        assertEquals(0, CommonUtil.dateCompare("", "2026-12-15", "yyyy-MM-dd"));
    }

    @Test
    public void unresolvedHostIsReturnedUnchanged() {
        assertEquals("no-such-host.invalid", CommonUtil.getInetAddress("no-such-host.invalid"));
        // the IM host of the secondary domain, as SecondaryDomainActivity resolves it
        assertEquals("127.0.0.1", CommonUtil.getInetAddress("im.workchat.example"));
    }
}
