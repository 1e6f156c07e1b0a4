package com.snail.jj.widget;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** the login phone field: shown as 3-4-4, read back without the spaces */
@RunWith(RobolectricTestRunner.class)
public class RongDivisionEditTextTest {

    @Test
    public void typedDigitsAreGroupedAndReadBackPlain() {
        RongDivisionEditText editText = new RongDivisionEditText(RuntimeEnvironment.getApplication());
        List<String> reported = new ArrayList<>();
        editText.setOnDivisionTextChangerListener(reported::add);

        editText.setText("13812345678");

        assertEquals("138 1234 5678", editText.getText().toString());
        assertEquals("13812345678", editText.getContent());
        assertEquals("13812345678", reported.get(reported.size() - 1));

        // deleting a digit regroups the rest
        editText.getText().delete(4, 5);
        assertEquals("138 2345 678", editText.getText().toString());
        assertEquals("1382345678", editText.getContent());
    }

    @Test
    public void setPhoneAcceptsSpacedInput() {
        RongDivisionEditText editText = new RongDivisionEditText(RuntimeEnvironment.getApplication());
        editText.setPhone("138 1234");
        assertEquals("138 1234", editText.getText().toString());
        assertEquals("1381234", editText.getContent());
    }
}
