/*
 * Signs in to the local StubServer with a password before each test and stores the returned user
 * and ticket the way the app does. It then points the database and per-user preferences at that
 * account, with a full organisation sync pending. Each test runs OrganizeDownloadThread for one
 * enterprise directly on the test thread and reads the result through the DAO managers of
 * MySqlFactory. The second test changes the signed-in user's profile through JJService between two
 * syncs, so it relies on the server keeping that change.
 */
package com.snail.jj.db.utils;

import android.os.Looper;

import com.google.gson.Gson;
import com.snail.http.api.server.JJService;
import com.snail.http.api.server.SSOService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.http.base.ResultSubscriber;
import com.snail.http.client.ClientFactory;
import com.snail.jj.MyApplication;
import com.snail.jj.db.base.MySQLiteHelper;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.db.organi.test.DeptsBean;
import com.snail.jj.db.organi.test.EmpsBean;
import com.snail.jj.net.product.bean.BaseResultBean;
import com.snail.jj.net.product.bean.SSOLoginBean;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Base64Tools;
import com.snail.jj.utils.SpUserUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Organisation sync of one enterprise (orgs/getEntOrg.wn) into the per-account database, and a
 * profile change made through JJService showing up in the next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class OrganizeDownloadThreadTest {

    /**
     * Id of the enterprise whose organisation is synced and queried; every query below is filtered
     * by it.
     */
    private static final String ENT = "4f6d2a8c9b1e4c7da3e5f0b2c8d1a6e9";

    @Before
    public void signIn() throws Exception {
        // The stub server must be up before the sign-in request is made, so ensureStarted runs
        // before every test.
        server.StubServer.ensureStarted();
        String json = signIn("13800000005", "123456");
        SSOLoginBean.MessageBean message = new Gson().fromJson(json, SSOLoginBean.class).getMessage();
        // what LoginPresenter stores after a successful sign-in
        AccountUtils.saveAccountName(message.getUser().getSUserId());
        AccountUtils.saveUserPhoneNum(message.getUser().getSMobile());
        // The account is saved first, then the open database is shut and its name set again, so
        // the database opened from here on belongs to the signed-in account.
        MySqlFactory.shutDb();
        MySQLiteHelper.initDbName();
        // The preferences are torn down and built again for the same account, and the token is
        // stored in the new instance only after init.
        SpUserUtils.getInstance().destroy();
        SpUserUtils.getInstance().init(MyApplication.getInstance().getApplicationContext());
        SpUserUtils.getInstance().setToken(message.getTicket());
        // a first, full sync, as OrgUpdateManager starts it
        SpUserUtils.getInstance().setOrgUpdateStatus(false);
        ClientFactory.clear();
        MySqlFactory.getInstance().reset();
    }

    /** Signs in the way LoginActivity does for a password: type 2, the Base64 password as verifyCode. */
    private static String signIn(String mobile, String password) throws Exception {
        // The callbacks fill one of two references; the loop below stops on whichever is set
        // first, or after 15 seconds.
        AtomicReference<String> body = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        SSOService.registerSingIn(mobile, "", "2", Base64Tools.encode(password), null, null, null, null,
                new ResultStringSubscriber(MyApplication.getInstance()) {
                    @Override
                    public void onSuccess(String result) {
                        body.set(result);
                    }

                    @Override
                    public void onError(com.tamic.novate.Throwable e) {
                        error.set(e);
                    }
                });
        // Each pass runs the queued main-looper work, so callbacks delivered through the main
        // thread can fire, then sleeps 10 ms.
        long end = System.currentTimeMillis() + 15000;
        while (body.get() == null && error.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // An error is reported before a missing body, and the assertion keeps the request's
        // throwable as its cause; on timeout both are null and assertNotNull fails with "no
        // answer".
        if (error.get() != null) {
            throw new AssertionError("request failed", error.get());
        }
        assertNotNull("no answer", body.get());
        return body.get();
    }

    /** What OrganizeUtils does for the user's one enterprise: set the progress sections, then download it. */
    private static void syncEnterprise() {
        // Called before run(), with one section for the single enterprise.
        DownloadOrgUtil.getInstance().setEntyCount(1);
        // run() is called directly, not start(), so the whole download happens on the test thread
        // and the database is filled when it returns.
        new OrganizeDownloadThread(ENT, false).run();
    }

    @Test
    public void fullSyncFillsDepartmentsAndEmployees() {
        syncEnterprise();

        List<String> names = new ArrayList<>();
        for (DeptsBean d : MySqlFactory.getInstance().getDeptsDbManager().queryAllDeptInfo()) {
            // Only departments of ENT are counted, and they must come to 5.
            if (ENT.equals(d.getSEntId())) {
                names.add(d.getSDeptName());
            }
        }
        assertEquals(5, names.size());
        // The row is looked up by enterprise and account; its employee number and main department
        // show that the employee fields were stored.
        EmpsBean lead = MySqlFactory.getInstance().getEmpsDbManager().queryEmployeeByAccount(ENT, "u1002");
        assertNotNull(lead);
        assertEquals("SN0002", lead.getSEmpNo());
        assertEquals("d110", lead.getSMainDeptId());
    }

    @Test
    public void renamedProfileArrivesWithTheNextSync() throws Exception {
        syncEnterprise();
        // the server keeps its state while it runs: a new name each time
        String name = "陈静" + (System.nanoTime() % 1000);
        AtomicReference<BaseResultBean> answer = new AtomicReference<>();
        // Only onSuccess is overridden, so a failed request leaves answer null until the 15-second
        // wait ends.
        JJService.modifyUser(name, null, "新签名", new ResultSubscriber<BaseResultBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(BaseResultBean data) {
                answer.set(data);
            }
        });
        long end = System.currentTimeMillis() + 15000;
        while (answer.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(BaseResultBean.RESULT_OK, answer.get().getCode());

        // "update the address book now" (OrgUpdateManager) syncs in full again
        SpUserUtils.getInstance().setOrgUpdateStatus(false);
        syncEnterprise();
        // The test expects the signed-in account to appear as u1005, holding the name set by
        // modifyUser.
        EmpsBean me = MySqlFactory.getInstance().getEmpsDbManager().queryEmployeeByAccount(ENT, "u1005");
        assertEquals(name, me.getSEmpName());
    }
}
