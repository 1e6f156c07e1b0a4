package com.snail.jj.chatsdk;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.db.base.MySQLiteHelper;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.xmpp.XmppTools;

import org.robolectric.Robolectric;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import server.ImServerClient;
import server.Store;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the saved session a finished login leaves (account, SSO ticket), then the main screen, which connects the IM. */
public final class ImSession {
    public static final String ME = "u1001";

    private ImSession() {
    }

    public static Activity start() {
        server.StubServer.ensureStarted();
        // a session left by an earlier test in this sandbox is logged out as the user would
        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().logoutByUser();
        SpUtils.mSpUtils = null;
        SpUtils.getInstance().init(Session.app());
        SpUserUtils.resetSpUserUtils();
        AccountUtils.saveAccountName(ME);
        AccountUtils.saveUserPhoneNum(Store.get().user(ME).mobile);
        AccountUtils.saveName(Store.get().user(ME).name);
        MySqlFactory.getInstance().reset();
        MySqlFactory.shutDb();
        MySQLiteHelper.initDbName();
        SpUserUtils.getInstance().destroy();
        SpUserUtils.getInstance().init(Session.app());
        SpUserUtils.getInstance().setToken(Store.get().login(Store.get().user(ME)));
        AccountUtils.saveLogoutByUser(false);
        AccountUtils.saveLoginConflict(false);
        MessageListStatisCache.getInstance().clear();
        Activity main = Session.start(MainFragmentActivity.getMainFragmentIntent(Session.app(), 0));
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected()
                && ChatClientManager.getInstance().getStatus() == 2);
        // reconnects posted while connecting (activity resumes) have run and found the session up
        Session.idle(300);
        return main;
    }

    /**
     * A full login as 张伟 through the login screen (the enterprises, colleagues and friends are
     * downloaded), then the main screen, connected to the IM server.
     */
    public static MainFragmentActivity login() {
        server.StubServer.ensureStarted();
        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().logoutByUser();
        MessageListStatisCache.getInstance().clear();
        MainFragmentActivity main = Session.start(MainFragmentActivity.class, Session.login());
        Session.until(() -> ChatLoginManager.getInstance().isIMConnected()
                && ChatClientManager.getInstance().getStatus() == 2);
        Session.idle(300);
        return main;
    }

    /** A second IM client (as a PC would be) logged in as the account; the caller closes it. */
    public static ImServerClient client(String uid) throws Exception {
        ImServerClient c = new ImServerClient(AppUrl.HOST_IM_REAL, AppUrl.PORT_IM_REAL, 3000);
        c.login(uid, Store.get().login(Store.get().user(uid)), "PC");
        JsonObject result = c.next("loginResult", 3000);
        if (result == null || result.get("code").getAsInt() != 1) {
            c.close();
            throw new AssertionError("client login " + uid + ": " + result);
        }
        return c;
    }

    private static final Map<Class<?>, ExecutorService> WORKERS = new HashMap<>();
    private static final Map<Class<?>, IntentService> SERVICES = new HashMap<>();
    private static Object servicesOf;

    /**
     * Robolectric does not run started IntentServices: hands the chat SDK's group services their
     * queued intents, each service on its own worker thread as the platform does (their handlers
     * wait for each other's results). Other started services are dropped. What was started while
     * only Session's waits ran stays queued and then runs at once on both workers, so a group
     * snapshot answered before a rename can land after it (a phone starts each service when asked):
     * let until() run between IM steps.
     */
    public static void runServices() {
        if (servicesOf != Session.app()) {
            servicesOf = Session.app();
            SERVICES.clear();
        }
        Intent next;
        while ((next = shadowOf(Session.app()).getNextStartedService()) != null) {
            Class<?> cls = ChatOperateIntentService.class.getName().equals(next.getComponent().getClassName())
                    ? ChatOperateIntentService.class
                    : ChatQueryIntentService.class.getName().equals(next.getComponent().getClassName()) ? ChatQueryIntentService.class : null;
            if (cls == null) {
                continue;
            }
            IntentService service = SERVICES.computeIfAbsent(cls,
                    c -> Robolectric.buildService(c.asSubclass(IntentService.class)).create().get());
            Intent intent = next;
            WORKERS.computeIfAbsent(cls, c -> Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, c.getSimpleName());
                t.setDaemon(true);
                return t;
            })).execute(() -> {
                if (service instanceof ChatOperateIntentService) {
                    ((ChatOperateIntentService) service).onHandleIntent(intent);
                } else {
                    ((ChatQueryIntentService) service).onHandleIntent(intent);
                }
            });
        }
    }

    /** Runs the main looper and the chat SDK's services until the condition holds (about 30 s at most). */
    public static void until(BooleanSupplier condition) {
        Session.until(() -> {
            runServices();
            return condition.getAsBoolean();
        });
    }
}
