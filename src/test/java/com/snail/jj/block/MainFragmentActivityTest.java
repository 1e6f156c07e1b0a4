/*
 * Checks how MainFragmentActivity reacts to intents from getMainFragmentIntent. The first intent
 * picks the pager's tab, and later ones sent through controller.newIntent switch it. Both -1 and
 * the "webrtc.activity.back" extra leave the current tab alone. A second test follows the contacts
 * tab's new mark: an ACTION_COMPANY_INVITE broadcast shows it, and clicking the contacts list's
 * new-company row hides it.
 */
package com.snail.jj.block;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.broadcast.ReceiverActions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What callers ask of the main screen through its intent: the tab to show (-1 keeps it, as does
 * the return from a meeting).
 */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void intentPicksTheTabOrKeepsIt() {
        Intent first = MainFragmentActivity.getMainFragmentIntent(app, 0);
        // NEW_TASK must be set, since the first intent is built from the application and Android
        // requires it when starting an activity from a non-activity context.
        assertTrue((first.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class, first).setup();
        MainFragmentActivity main = controller.get();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        assertEquals(0, pager.getCurrentItem());

        // newIntent delivers to the running activity, so the same pager is checked.
        controller.newIntent(MainFragmentActivity.getMainFragmentIntent(main, 2));
        assertEquals(2, pager.getCurrentItem());
        // Switching to index 2 also marks the contacts tab button as selected.
        assertTrue(main.findViewById(R.id.tab_contact).isSelected());

        controller.newIntent(MainFragmentActivity.getMainFragmentIntent(main, -1));
        assertEquals(2, pager.getCurrentItem());
        // The back extra wins over its tab: index 0 is asked for, yet 2 stays.
        Intent back = MainFragmentActivity.getMainFragmentIntent(main, 0).putExtra("webrtc.activity.back", true);
        controller.newIntent(back);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aCompanyInviteMarksTheContactsTabUntilItIsReadThere() {
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                MainFragmentActivity.getMainFragmentIntent(app, 0)).setup().get();
        View mark = main.findViewById(R.id.iv_contact_new);
        assertEquals(View.GONE, mark.getVisibility());

        ReceiverActions.sendBroadcast(ReceiverActions.ACTION_COMPANY_INVITE);
        // The broadcast is handled on the main looper, so the looper is idled before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mark.getVisibility());

        // the contacts page's new-company row (under the search row) marks the invites read
        ViewGroup list = main.findViewById(R.id.fragment_contact_expand_list);
        // Child 0 is the search row, so index 1 is the new-company row.
        list.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, mark.getVisibility());
    }
}
