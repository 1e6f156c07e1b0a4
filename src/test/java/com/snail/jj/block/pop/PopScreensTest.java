/*
 * Drives the network route screens through Robolectric. The settings screen opens the route
 * screen, and each test waits until that screen's IM route text fills in before checking one
 * behaviour of the screen or of XmppPopManager. Each screen test first calls ImSession.start, so
 * the account is logged in and connected. The last test works on XmppPopManager directly: it swaps
 * the secondary domain and restores it in a finally block, so later tests see the usual one.
 */
package com.snail.jj.block.pop;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.personal.ui.activity.SystemSetupActivity;
import com.snail.jj.chatsdk.ChatClientManager;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.chatsdk.ImSession;
import com.snail.jj.net.pop.BasePopManager;
import com.snail.jj.net.pop.ProxyServer;
import com.snail.jj.net.pop.XmppPopManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9 (routes): the network route screens, from the settings screen, against the stand-in proxy directory. */
@RunWith(RobolectricTestRunner.class)
public class PopScreensTest {

    /** Settings -> 网络线路, then waits until the three kinds of route are pinged and sorted. */
    private static MainPopActivity openRoutes() {
        SystemSetupActivity setup = Session.start(SystemSetupActivity.class, new Intent(Session.app(), SystemSetupActivity.class));
        setup.findViewById(R.id.system_pop_manager).performClick();
        // Session.waitForStart returns the Intent that the click above produced, and Session.start
        // launches it, so the route screen is reached through the settings entry rather than built
        // directly.
        MainPopActivity pop = Session.start(Session.waitForStart(MainPopActivity.class));
        TextView im = pop.findViewById(R.id.tv_pop_text);
        // The IM route label stays empty until ping results are shown, so non-empty text is the
        // signal that the screen has finished loading; Session.until polls until then.
        Session.until(() -> im.getText().length() > 0);
        return pop;
    }

    @Test
    public void routesArePingedAndTheWebRtcDefaultsOfferedOnAFirstRun() {
        ImSession.start();
        MainPopActivity pop = openRoutes();
        // With no route chosen before, the upload route label reads the direct string.
        assertEquals(pop.getString(R.string.direct), ((TextView) pop.findViewById(R.id.tv_pop_upload)).getText().toString());

        Spinner address = pop.findViewById(R.id.webrtc_id_address);
        // Four addresses are offered before any is added, and the one on port 24002 is selected.
        assertEquals(4, address.getAdapter().getCount());
        assertEquals("media.app.example:24002", address.getSelectedItem());
        pop.findViewById(R.id.webrtc_id_address_add).performClick();
        // The add button opens a popup window whose content view holds the editor, the add button
        // and the confirm button, which are pressed in that order.
        View editor = shadowOf(Session.app()).getLatestPopupWindow().getContentView();
        ((EditText) editor.findViewById(R.id.config_add_content)).setText("media2.app.example:24002");
        editor.findViewById(R.id.config_add).performClick();
        editor.findViewById(R.id.config_sure).performClick();
        // The added address lands at index 4, after the four defaults, raising the count to 5.
        assertEquals(5, address.getAdapter().getCount());
        assertEquals("media2.app.example:24002", address.getAdapter().getItem(4));

        pop.findViewById(R.id.lv_pop_manager_text).performClick();
        Intent detail = Session.waitForStart(PopListDetailActivity.class);
        // Opening the IM route list passes action 1 and the pinged servers, with at least two
        // entries and port 9876 first.
        assertEquals(1, detail.getIntExtra("action", 0));
        ArrayList<ProxyServer> list = detail.getParcelableArrayListExtra("list");
        assertTrue(list.size() >= 2);
        assertEquals(9876, list.get(0).port);
    }

    @Test
    public void choosingAnImRouteLogsInAgainThroughIt() {
        ImSession.start();
        MainPopActivity pop = openRoutes();
        pop.findViewById(R.id.lv_pop_manager_text).performClick();
        PopListDetailActivity detail = Session.start(Session.waitForStart(PopListDetailActivity.class));
        ListView rows = detail.findViewById(R.id.pop_list_view);
        ShadowToast.reset();
        // Session.click picks the row by its displayed text, built the way the row is labelled:
        // the no-proxy string, the padded separator and item 1's ping time in ms.
        Session.click(rows, detail.getString(R.string.pop_no_vpn) + ",   time = " + ((ProxyServer) rows.getAdapter().getItem(1)).time + "ms");

        // The switch is confirmed by the custom toast view's message field; ShadowToast.reset
        // above keeps an earlier toast from satisfying this wait.
        Session.until(() -> ShadowToast.getLatestToast() != null && detail.getString(R.string.pop_connect_change).equals(
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_toast_message)).getText().toString()));
        assertTrue(ChatLoginManager.getInstance().isIMConnected());
        assertEquals(2, ChatClientManager.getInstance().getStatus());
        // lays the rows out again, then the chosen one is ticked
        Session.text(rows, detail.getString(R.string.pop_no_vpn) + ",   time = " + ((ProxyServer) rows.getAdapter().getItem(1)).time + "ms");
        assertTrue(((CheckBox) rows.getChildAt(1).findViewById(R.id.pop_checkbox)).isChecked());

        detail.onBackPressed();
        // Leaving the list returns the picked server in the result intent under ProxyServer, and
        // its displayType is expected to be 1.
        ProxyServer chosen = shadowOf((Activity) detail).getResultIntent().getParcelableExtra("ProxyServer");
        assertEquals(1, chosen.displayType);
    }

    @Test
    public void aScreenLeftBeforeTheRouteDirectoryAnswersIsNotCalledLater() {
        ImSession.start();
        // This screen is created and destroyed before any route answer arrives; once openRoutes
        // has waited for a later screen to load, the destroyed screen's IM route text must still
        // be empty.
        MainPopActivity left = Robolectric.buildActivity(MainPopActivity.class).create().destroy().get();
        openRoutes();
        assertEquals("", ((TextView) left.findViewById(R.id.tv_pop_text)).getText().toString());
    }

    @Test
    public void anUnreachableRouteDirectoryIsReportedOnce() {
        // the directory proxy.jj.nowhere.example does not resolve
        AppUrl.setBaseSecondaryDomain("nowhere.example");
        // One PopCallback is registered, so each report raises this counter once.
        AtomicInteger reports = new AtomicInteger();
        BasePopManager.PopCallback callback = list -> reports.incrementAndGet();
        XmppPopManager.getInstance().addPopCallback(callback);
        try {
            XmppPopManager.getInstance().startSelf();
            Session.until(() -> reports.get() > 0);
            // After the first report, 500 ms more of idling gives any repeated report time to
            // arrive before exactly one is asserted.
            Session.idle(500);
            assertEquals(1, reports.get());
        } finally {
            // Removal and restore sit in finally because XmppPopManager is a singleton and the
            // domain is set through a static setter; a failed assertion would otherwise leave both
            // changed for later tests.
            XmppPopManager.getInstance().removePopCallback(callback);
            AppUrl.setBaseSecondaryDomain("workchat.example");
        }
    }
}
