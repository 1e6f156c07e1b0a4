package com.snail.jj.block.login.ui;

import android.content.Context;

import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.SpUserUtils;
import com.snail.jj.utils.SpUtils;

/**
 * The app's settings singletons and their caches outlive a test in the same Robolectric sandbox:
 * start each test as a fresh install (settings reopened, no saved account).
 */
final class FreshInstall {

    private FreshInstall() {
    }

    static void reset(Context app) {
        SpUtils.mSpUtils = null;
        SpUtils.getInstance().init(app);
        SpUserUtils.resetSpUserUtils();
        SpUserUtils.getInstance().setOrgOperateTime("");
        AccountUtils.saveAccountName("");
        AccountUtils.saveUserPhoneNum("");
        AccountUtils.saveUserEmail("");
        AccountUtils.savePassword("");
        AccountUtils.saveLogoutByUser(false);
        AccountUtils.saveLoginConflict(false);
    }

    /** A fresh install, stand-in server up, whose user already agreed to the terms and saw the permission intro. */
    static void pastIntro(Context app) {
        server.StubServer.ensureStarted();
        reset(app);
        SpUtils.getInstance().setProtocol(true);
        SpUtils.getInstance().put("key_bland_show", true, true);
    }
}
