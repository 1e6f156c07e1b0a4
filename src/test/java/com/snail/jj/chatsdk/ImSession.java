package com.snail.jj.chatsdk;

import android.app.Activity;

import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.chat.helper.MessageListStatisCache;
import com.snail.jj.block.contacts.Session;
import com.snail.jj.db.base.MySQLiteHelper;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;
import com.snail.jj.xmpp.XmppTools;

import server.Store;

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
}
