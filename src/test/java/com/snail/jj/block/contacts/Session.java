package com.snail.jj.block.contacts;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.snail.jj.CacheThreadUtil;
import com.snail.jj.R;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.GroupChatCacheManager;
import com.snail.jj.block.login.ui.LoginActivity;
import com.snail.jj.chatsdk.ChatLoginManager;
import com.snail.jj.db.cache.FriEntCache;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.xmpp.XmppTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: logs in through the login screen against the stand-in server, waits and looks up views. */
public final class Session {

    public static final String PHONE = "13800000001";
    public static final String ME = "u1001";

    private static Application seeded;

    private Session() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in as 张伟 (u1001) with the password and waits until the main screen is started. */
    public static Intent login() {
        return login(PHONE, "123456");
    }

    /** Logs in with the phone number and password and waits until the main screen is started. */
    public static Intent login(String phone, String password) {
        // an IM session left by an earlier test is logged out first, as the user would: a late kick-out
        // of it by this login would reach the next test
        XmppTools.getInstance().chatLogout();
        ChatLoginManager.getInstance().logoutByUser();
        if (seeded != app()) {
            // a test's first login: the stand-in server as seeded, not as an earlier test left it
            resetServer();
        }
        SpUtils.mSpUtils = null;
        SpUtils.getInstance().init(app());
        SpUserUtils.resetSpUserUtils();
        // AccountUtils keeps the last account in statics that outlive the test: the login screen would offer it again
        AccountUtils.saveAccountName("");
        AccountUtils.saveUserPhoneNum("");
        AccountUtils.savePassword("");
        // the cache loader is a singleton that still counts an earlier test's login as loaded
        CacheThreadUtil.getInstance().reset();
        // and so are the user and group caches: a fresh start has none (it fetches the own profile, signature included)
        FriEntCache.getInstance().clear();
        if (GroupChatCacheManager.getInstance().getCache() != null) {
            GroupChatCacheManager.getInstance().getCache().clear();
        }
        SpUtils.getInstance().setProtocol(true);
        SpUtils.getInstance().put("key_bland_show", true, true);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.phone_number)).setText(phone);
        ((EditText) login.findViewById(R.id.account_passwoed)).setText(password);
        login.findViewById(R.id.login).performClick();
        return waitForStart(MainFragmentActivity.class);
    }

    /** The stand-in server as seeded; a test that changes it before its first login calls this first. */
    public static void resetServer() {
        server.StubServer.ensureStarted();
        seeded = app();
        server.Store.reset();
    }

    /** Posts the JSON body to the stand-in server as another client would; returns the HTTP status. */
    public static int post(String url, JsonObject body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c.getResponseCode();
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        return activity;
    }

    public static <T extends Activity> T start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return start(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The next started activity of the given class; earlier ones of other classes are dropped. */
    public static Intent waitForStart(Class<?> target) {
        for (int i = 0; i < 1000; i++) {
            idle(20);
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
                    return next;
                }
            }
        }
        throw new AssertionError("not started: " + target.getSimpleName());
    }

    /** Runs the main looper until the condition holds, for at most about 30 s (a loaded CI machine is slow). */
    public static void until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 1500; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(20);
        }
        throw new AssertionError("condition not reached");
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        try {
            Thread.sleep(ms / 2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The first shown view under root whose text is exactly the given text, or null. */
    public static TextView text(View root, String text) {
        if (root instanceof AbsListView) {
            AbsListView list = (AbsListView) root;
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.getVisibility() == View.VISIBLE) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = text(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the nearest clickable ancestor of the view showing the text. */
    public static void click(View root, String text) {
        View view = text(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                // an item of a list or grid: its click is the list's item click
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                if (list.performItemClick(view, position, list.getItemIdAtPosition(position))) {
                    idle(50);
                    return;
                }
            }
            view = (View) view.getParent();
        }
        view.performClick();
        idle(50);
    }
}
