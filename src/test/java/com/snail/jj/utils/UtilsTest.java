package com.snail.jj.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** the gray update is forced only when the installed version is older */
    @Test
    public void isAppMustUpdateComparesVersionSegmentsAsNumbers() {
        assertTrue(Utils.isAppMustUpdate("1.9.0", "1.10.0"));
        assertTrue(Utils.isAppMustUpdate("2.92", "2.92.1"));
        assertFalse(Utils.isAppMustUpdate("2.92.0", "2.92"));
        assertFalse(Utils.isAppMustUpdate("3.0", "2.99"));
        assertFalse(Utils.isAppMustUpdate("1.0.0", ""));
        assertTrue(Utils.isAppMustUpdate("", "1.0"));
    }

    @Test
    public void isPhoneNumAppliesTheMainlandRuleOnlyToPlus86() {
        assertTrue(Utils.isPhoneNum("+ 86", "138 1234 5678"));
        assertFalse(Utils.isPhoneNum("+ 86", "2345678901"));
        assertFalse(Utils.isPhoneNum("+ 86", "1381234567"));
        assertTrue(Utils.isPhoneNum("+ 852", "91234567"));
        assertFalse(Utils.isPhoneNum("+ 852", ""));
    }
}
