/*
 * Types queries into the contact search screen and reads the expandable result list. The queries
 * cover initials, full pinyin, a department name, a string with no match, and then a tap on a
 * result. Each setText replaces the previous query, so every wait checks the list built from the
 * latest input. The msg_action_key value 1003 is the one ContactTabTest expects the contacts tab
 * to send.
 */
package com.snail.jj.block.contacts;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.contacts.ui.activity.ContactSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 3: contact search from the contacts tab by name, full pinyin and initials. */
@RunWith(RobolectricTestRunner.class)
public class ContactSearchTest {

    @Test
    public void initialsFullPinyinAndNameFindColleaguesAndDepartments() {
        Session.login();
        Intent intent = new Intent(Session.app(), ContactSearchActivity.class);
        intent.putExtra("msg_action_key", 1003);
        intent.putExtra("param_key", 1);
        ContactSearchActivity activity = Session.start(ContactSearchActivity.class, intent);
        TextView input = activity.findViewById(R.id.contact_search_input_text);
        ExpandableListView list = activity.findViewById(R.id.contact_search_list);

        input.setText("wf");
        Session.until(() -> Session.text(list, "王芳") != null);
        // The other colleague's initials differ, so his absence shows the list is filtered rather
        // than showing the whole directory.
        assertNull(Session.text(list, "赵磊"));

        input.setText("zhaolei");
        Session.until(() -> Session.text(list, "赵磊") != null);

        input.setText("研发");
        Session.until(() -> Session.text(list, activity.getString(R.string.contact_organizational_structure)) != null);
        // A department query yields a section under the organizational-structure heading, with the
        // department given by its full company/department path.
        Session.until(() -> Session.text(list, "蜗牛示例科技有限公司/研发部") != null);

        // A query that matches nobody must bring up the contact_search_empty view.
        input.setText("xyzq");
        Session.until(() -> activity.findViewById(R.id.contact_search_empty).isShown());

        // Searching again after the empty state shows the list recovers. The tap must then open
        // the detail screen with u1003 under emp_id_key.
        input.setText("wf");
        Session.until(() -> Session.text(list, "王芳") != null);
        Session.click(list, "王芳");
        assertEquals("u1003", Session.waitForStart(ContactDetailActivity.class).getStringExtra("emp_id_key"));
    }
}
