/*
 * Opens the main screen, switches to the contacts tab and checks the list inside its fragment. The
 * @Before step clicks the tab and idles 200 ms. It then confirms the pager's current page is a
 * ContactFragment and stores the activity and the list in fields for each test. One test reads the
 * company row and the four group rows, then follows the company and search rows to the screens
 * they start. The other sends two cache-update broadcasts and checks that the rows are rebuilt
 * only after the 500 ms window.
 */
package com.snail.jj.block.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.ui.activity.ContactOrganizationActivity;
import com.snail.jj.block.contacts.ui.activity.ContactSearchActivity;
import com.snail.jj.block.contacts.ui.fragment.ContactFragment;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the contacts tab of the main screen, its rows and where they lead. */
@RunWith(RobolectricTestRunner.class)
public class ContactTabTest {

    private LinearLayout list;
    private MainFragmentActivity main;

    @Before
    public void openTheTab() {
        main = Session.start(MainFragmentActivity.class, Session.login());
        main.findViewById(R.id.tab_contact).performClick();
        Session.idle(200);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        // The shown page is read back from the pager's adapter at the current item, so a click
        // that landed on the wrong tab fails the class check below.
        Fragment shown = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(ContactFragment.class, shown.getClass());
        list = shown.getView().findViewById(R.id.fragment_contact_expand_list);
    }

    @Test
    public void rowsShowTheCompanyAndTheContactGroupsAndOpenThem() {
        assertNotNull(Session.text(list, "蜗牛示例科技有限公司"));
        for (int row : new int[]{R.string.contact_friends, R.string.contact_group_chat, R.string.contact_frequent,
                R.string.contact_recent}) {
            // The row's label doubles as the assertion message, so a failure names the missing
            // row.
            assertNotNull(main.getString(row), Session.text(list, main.getString(row)));
        }
        Session.click(list, "蜗牛示例科技有限公司");
        Intent org = Session.waitForStart(ContactOrganizationActivity.class);
        // The company row passes its id to the organization screen under key_company_id.
        assertEquals("4f6d2a8c9b1e4c7da3e5f0b2c8d1a6e9", org.getStringExtra("key_company_id"));

        // The search row is found by its hint text. The default of 0 in getIntExtra makes a
        // missing msg_action_key fail the 1003 check.
        Session.click(list, main.getString(R.string.contact_search_contact_input_hint_org));
        Intent search = Session.waitForStart(ContactSearchActivity.class);
        assertEquals(1003, search.getIntExtra("msg_action_key", 0));
    }

    @Test
    public void aCacheUpdateRebuildsTheListOnceAfterTheDebounce() {
        String friends = main.getString(R.string.contact_friends);
        TextView before = Session.text(list, friends);
        // Two updates are sent back to back; they should collapse into a single rebuild.
        main.sendBroadcast(new Intent(Constants.IntentAction.ACTION_CACHE_UPDATE));
        main.sendBroadcast(new Intent(Constants.IntentAction.ACTION_CACHE_UPDATE));
        Session.idle(100);
        // still the old rows within the 500 ms window
        assertEquals(before, Session.text(list, friends));
        // After 700 ms in all, the window has passed. The friends label is a new view, and the old
        // one is no longer reachable from the list.
        Session.idle(600);
        TextView after = Session.text(list, friends);
        assertNotNull(after);
        assertNull(findIn(list, before));
    }

    /**
     * Walks up from target through each parent that is a View, and returns target only if root is
     * on that chain, including target itself. It returns null when the chain ends without reaching
     * root, for example for a label view detached by the rebuild.
     */
    private static View findIn(View root, View target) {
        for (View v = target; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == root) {
                return target;
            }
        }
        return null;
    }
}
