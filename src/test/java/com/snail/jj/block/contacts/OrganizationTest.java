/*
 * Walks the company directory screen level by level, and checks that the department cache picks a
 * company's top department when no id is given. The walk starts from the company id, waits for the
 * first level, drills into a department and then a sub-group, returns through the breadcrumb bar
 * and opens a person. At each level the test checks rows that must show and rows from other levels
 * that must not, so a list that kept old rows would fail.
 */
package com.snail.jj.block.contacts;

import android.content.Intent;
import android.widget.ListView;

import com.snail.jj.R;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.contacts.ui.activity.ContactOrganizationActivity;
import com.snail.jj.db.cache.DeptCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** Job 2: the company directory, walked department by department down to a person. */
@RunWith(RobolectricTestRunner.class)
public class OrganizationTest {

    @Test
    public void walkDepartmentsAndOpenAPerson() {
        Session.login();
        Intent intent = new Intent(Session.app(), ContactOrganizationActivity.class);
        intent.putExtra("key_company_id", "4f6d2a8c9b1e4c7da3e5f0b2c8d1a6e9");
        ContactOrganizationActivity activity = Session.start(ContactOrganizationActivity.class, intent);
        ListView list = activity.findViewById(R.id.organization_structure_list);
        Session.until(() -> Session.text(list, "研发部") != null);
        assertNotNull(Session.text(list, "财务部"));
        assertNotNull(Session.text(list, "张伟"));
        // A member of a sub-group is not listed at the top level.
        assertNull(Session.text(list, "王芳"));

        Session.click(list, "研发部");
        Session.until(() -> Session.text(list, "移动开发组") != null);
        assertNotNull(Session.text(list, "赵磊"));
        // Entering a department replaces the list: the sibling department is gone.
        assertNull(Session.text(list, "财务部"));

        Session.click(list, "移动开发组");
        Session.until(() -> Session.text(list, "王芳") != null);
        assertNull(Session.text(list, "移动开发组"));
        // the breadcrumb leads back up
        Session.click(activity.findViewById(R.id.organization_structure_nav_container), "研发部");
        Session.until(() -> Session.text(list, "移动开发组") != null);

        Session.click(list, "赵磊");
        Intent detail = Session.waitForStart(ContactDetailActivity.class);
        // A person row opens the detail screen with that employee's id under emp_id_key.
        assertEquals("u1006", detail.getStringExtra("emp_id_key"));
    }

    @Test
    public void theInitialDepartmentOfACompanyIsItsTopOne() {
        Session.login();
        // asked with no department id, as the directory does for a member of no department
        assertEquals("d100", DeptCache.getInstance().getDeptByDeptId("4f6d2a8c9b1e4c7da3e5f0b2c8d1a6e9", null).getSDeptId());
    }
}
