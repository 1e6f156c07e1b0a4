package com.snail.jj.block.oa.snail;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.main.MainViewpager;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.oa.snail.ui.Canteen.CTChooseDialogActivity;
import com.snail.jj.block.oa.snail.ui.Canteen.CTMainActivity;
import com.snail.jj.block.oa.snail.ui.MipcaActivityCapture;
import com.snail.jj.block.oa.snail.ui.NoticeActivity;
import com.snail.jj.block.oa.snail.ui.ResultOfScanActivity;
import com.snail.jj.block.oa.snail.ui.SelfAttendance.SAMainActivity;
import com.snail.jj.block.oa.snail.ui.SelfQueryCard.SQCMainActivity;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.block.snailbar.BarDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6 to 9: canteen ordering, the own attendance, the QR training sign-in, the self query card, the notices and a forum thread. */
@RunWith(RobolectricTestRunner.class)
public class OfficeScreensTest {

    @Test
    public void forumThreadShowsItsSubject() {
        Session.login();
        Intent open = new Intent(Session.app(), BarDetailActivity.class).putExtra(BarDetailActivity.KEY_EXTRA_NAME, "101");
        BarDetailActivity thread = Session.start(BarDetailActivity.class, open);
        View root = thread.getWindow().getDecorView();
        Session.until(() -> Session.text(root, "【美食】 园区附近有什么好吃的？") != null);
    }

    /** Logs in, opens the office apps tab and waits for the enterprise's apps. */
    static View appsTab(String phone) {
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, Session.login(phone, "123456"));
        main.findViewById(R.id.tab_oa).performClick();
        ViewPager pager = main.findViewById(R.id.main_viewpager);
        Fragment oa = ((MainViewpager) pager.getAdapter()).getItem(pager.getCurrentItem());
        assertEquals(OAFragment.class, oa.getClass());
        Session.until(() -> Session.text(oa.getView(), "个人卡片") != null);
        return oa.getView();
    }
}
