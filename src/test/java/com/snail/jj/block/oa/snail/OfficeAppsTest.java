/*
 * Drives the office apps tab under Robolectric and checks where each tap leads by reading the
 * intent that Session.waitForStart returns, without running the launched screen. Three tests reach
 * the tab through OfficeScreensTest.appsTab. Two of them first edit the server's app list through
 * server.Store after Session.resetServer, so the sign-in that follows loads the added apps and
 * usage counts. The last test calls OAPowerEvent.isSnailOAEvent directly on a bare activity to
 * check its routing apart from the tab.
 */
package com.snail.jj.block.oa.snail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.block.oa.snail.ui.Canteen.CTMainActivity;
import com.snail.jj.block.oa.snail.ui.OtherAppActivity;
import com.snail.jj.block.oa.snail.ui.ThirdPartyAppActivity;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.block.snailbar.SnailBarActivity;
import com.snail.jj.db.app.AppFrequencyBean;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.event.OAPowerEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 1: the office apps tab lists the enterprise's apps, the rest behind "more"; a tap opens the built-in screen or the web app. */
@RunWith(RobolectricTestRunner.class)
public class OfficeAppsTest {

    @Test
    public void appsTabRoutesBuiltInAppsToTheirScreensAndOthersToTheWebApp() {
        // The taps run in order on the same tab view, and each waitForStart picks up the intent
        // the tap just before it launched.
        View view = OfficeScreensTest.appsTab(Session.PHONE);

        Session.click(view, "食堂订餐");
        Session.waitForStart(CTMainActivity.class);
        Session.click(view, "论坛");
        Session.waitForStart(SnailBarActivity.class);
        Session.click(view, "表单审批");
        // Web apps go to ThirdPartyAppActivity with extras describing the app; only that the
        // extras exist is checked.
        Intent web = Session.waitForStart(ThirdPartyAppActivity.class);
        assertNotNull(web.getExtras());
        // the ninth app sits in the grid of other apps
        Session.click(view, "人事异动");
        // The HR app is expected to open the generic web page host with AppUrl.HUMAN_RESOURCE as
        // its "url" extra.
        Intent hr = Session.waitForStart(WebViewActivity.class);
        assertEquals(AppUrl.HUMAN_RESOURCE, hr.getStringExtra("url"));
    }

    @Test
    public void appCountsKeptOnTheServerComeBackWithTheSignIn() {
        // another phone saved the counts of a web app, as text the way the app uploads them
        Session.resetServer();
        // The new app is a deep copy of the server's first app, so it keeps every field of a real
        // entry, with only its id and name replaced.
        JsonObject app = server.Store.get().doc("apps").getAsJsonArray().get(0).getAsJsonObject().deepCopy();
        app.addProperty("SAppId", "weekly");
        app.addProperty("SAppName", "周报");
        server.Store.get().doc("apps").getAsJsonArray().add(app);
        JsonObject record = new JsonObject();
        record.addProperty("SUserId", Session.ME);
        // The record is a JSON string keyed by enterprise id, underscore and app id, with the
        // count as text; for enterprise E it reads {"E_weekly":"7"}, which the client must turn
        // back into frequency 7 for app id weekly.
        record.addProperty("SRecord", "{\"" + server.Store.get().enterpriseId() + "_weekly\":\"7\"}");
        record.addProperty("SOperateTime", new java.text.SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new java.util.Date()));
        server.Store.get().settings(Session.ME, "mgr").add("record", record);

        // Session.login() supplies the intent the main screen starts with, so the sign-in that
        // fetches the saved settings runs as part of this start.
        Session.start(MainFragmentActivity.class, Session.login());
        // Polls the local frequency table until the row for weekly holds 7; a row with any other
        // count keeps the poll going.
        Session.until(() -> {
            for (AppFrequencyBean bean : MySqlFactory.getInstance().getThirdAppDbManager().getAllFrequency()) {
                if ("weekly".equals(bean.getApp_id()) && bean.getFrequency() == 7) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void moreAppsListsTheAppsBeyondTheTabsGrids() {
        // an enterprise with more apps than the tab's two grids hold
        Session.resetServer();
        // Four copies of the first app are appended with ids app_web_0 to app_web_3, pushing the
        // list past what the tab's grids hold; the last, 班车, is the one expected to spill over.
        JsonArray apps = server.Store.get().doc("apps").getAsJsonArray();
        String[] names = {"周报", "会议室预订", "报修", "班车"};
        for (int i = 0; i < names.length; i++) {
            JsonObject app = apps.get(0).getAsJsonObject().deepCopy();
            app.addProperty("SAppId", "app_web_" + i);
            app.addProperty("SAppName", names[i]);
            apps.add(app);
        }
        View view = OfficeScreensTest.appsTab(Session.PHONE);
        // 班车 must be absent from the tab itself before "more" is opened.
        assertNull(Session.text(view, "班车"));
        Session.click(view, Session.app().getString(R.string.more));
        // The intent captured from the tap is used to actually start the more screen so its grid
        // can be read.
        OtherAppActivity more = Session.start(OtherAppActivity.class, Session.waitForStart(OtherAppActivity.class));
        View grid = more.findViewById(R.id.otherAppGridView);
        Session.until(() -> Session.text(grid, "班车") != null);
        // The more grid also holds 人事异动, the app the first test finds in the tab's other-apps
        // grid, while the canteen app does not appear there.
        assertNotNull(Session.text(grid, "人事异动"));
        assertNull(Session.text(grid, "食堂订餐"));
        Session.click(grid, "班车");
        assertNotNull(Session.waitForStart(ThirdPartyAppActivity.class).getExtras());
    }

    @Test
    public void routerOpensWebPageTypesAndLeavesUnknownAppsToTheCaller() {
        // A bare Activity serves as the launcher; its shadow records whatever isSnailOAEvent
        // starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(OAPowerEvent.isSnailOAEvent("some_web_app", activity));
        assertFalse(OAPowerEvent.isSnailOAEvent(null, activity));
        // An unknown id and a null id both return false and start nothing, leaving the app to the
        // caller.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The tiro area id returns true and opens the web page host with the matching URL and page
        // type.
        assertTrue(OAPowerEvent.isSnailOAEvent(OAPowerEvent.APP_TIRO_AREA, activity));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AppUrl.TIRO_AREA, page.getStringExtra("url"));
        assertEquals(WebViewActivity.TIRO_AREA, page.getIntExtra("type", 0));
    }
}
