package com.snail.jj.block.contacts;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.ui.activity.ContactDetailActivity;
import com.snail.jj.block.friend.MyCaptureActivity;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.block.personal.ui.activity.PersonSetupActivity;
import com.snail.jj.block.personal.ui.activity.SystemSetupActivity;
import com.snail.jj.block.personal.ui.fragment.MineFragment;
import com.snail.jj.db.cache.FriEntCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 9: the Mine tab, the own profile with its edit page, my QR code and the way into settings. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    @Test
    public void mineTabLeadsToProfileQrCodeAndSettingsAndShowsAnEditedSignature() {
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, Session.login());
        main.findViewById(R.id.tab_mine).performClick();
        Session.idle(200);
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        Fragment mine = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(MineFragment.class, mine.getClass());
        View view = mine.getView();
        assertNotNull(Session.text(view, "张伟"));
        Session.until(() -> Session.text(view, "今天也要加油") != null);

        view.findViewById(R.id.mine_qrcode).performClick();
        Session.waitForStart(MyCaptureActivity.class);
        view.findViewById(R.id.mine_setting).performClick();
        Session.waitForStart(SystemSetupActivity.class);
        view.findViewById(R.id.mine_head).performClick();
        Intent profile = Session.waitForStart(ContactDetailActivity.class);
        assertEquals(Session.ME, profile.getStringExtra("emp_id_key"));

        // the own profile opens the edit page; a saved signature reaches the server and the tab
        ContactDetailActivity detail = Session.start(ContactDetailActivity.class, profile);
        detail.findViewById(R.id.personal_part1).performClick();
        PersonSetupActivity setup = Session.start(Session.waitForStart(PersonSetupActivity.class));
        ((EditText) setup.findViewById(R.id.personal_sign)).setText("周末加班");
        setup.findViewById(R.id.save).performClick();
        Session.until(() -> "周末加班".equals(FriEntCache.getInstance().getFriEmpMsgById(Session.ME).get(0).getCSign()));
        Session.until(setup::isFinishing);

        mine.onResume();
        assertNotNull(Session.text(view, "周末加班"));
    }
}
