package com.snail.jj.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneCountryUtilsTest {

    @Test
    public void splitsStoredNumbersIntoCodeAndLocalNumber() {
        assertArrayEquals(new String[]{"+ 86", "13812345678"}, PhoneCountryUtils.getPhoneNumber("13812345678"));
        assertArrayEquals(new String[]{"+ 86", "13812345678"}, PhoneCountryUtils.getPhoneNumber("+8613812345678"));
        // the longest known code wins: +852 is not +85 or +8
        assertArrayEquals(new String[]{"+ 852", "91234567"}, PhoneCountryUtils.getPhoneNumber("+85291234567"));
        assertArrayEquals(new String[]{"+ 44", "7700900"}, PhoneCountryUtils.getPhoneNumber("+44 7700900"));
        assertArrayEquals(new String[]{"+ 86", ""}, PhoneCountryUtils.getPhoneNumber(null));
    }

    @Test
    public void countryValueDropsTheDisplaySpace() {
        assertEquals("+44", PhoneCountryUtils.getCountryValue("+ 44"));
        assertEquals("中国香港", PhoneCountryUtils.getCountryName("+852"));
        assertEquals("其他", PhoneCountryUtils.getCountryName("+ 44"));
    }
}
