/*
 * Holds the app's current theme colour, enterprise id and start-page image path, plus the list of
 * available enterprise themes. The three values are restored from per-user preferences when the
 * singleton is built, but only if an account name is set. The list comes from the database through
 * loadCache, or from the network through getThemeByNet, which bulk-inserts the fetched list on an
 * IO thread and then applies it on the main thread. Applying a theme, whether chosen by the user
 * or sent by the server, writes the preferences and can restart the main activity in a fresh task
 * so the new style takes effect.
 */
package com.snail.jj.block.personal.ui.help;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.snail.http.api.server.MgrService;
import com.snail.http.base.ResultSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.base.AppUrl;
import com.snail.jj.block.MainFragmentActivity;
import com.snail.jj.block.personal.ui.bean.ThemeEntBean;
import com.snail.jj.block.personal.ui.bean.ThemeInfoBean;
import com.snail.jj.db.manager.MySqlFactory;
import com.snail.jj.event.BusProvider;
import com.snail.jj.event.ThemeUpdateEvent;
import com.snail.jj.utils.AccountUtils;
import com.snail.jj.utils.Logger;
import com.snail.jj.utils.SpUserUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ThemeManager {

    private static ThemeManager themeManager;
    private static final int FLAG_SAVE_THEME = 1;

    /**
     * Replaced wholesale by loadCache and saveCurrentNetTheme. getThemeList hands out copies of
     * it.
     */
    private List<ThemeEntBean> themeEntList = new ArrayList<>();

    private String themeEntId;
    private String themeModel;
    private String appStartPage;
    /**
     * Set only through setSnailComp. getTheme reads it when no colour is stored.
     */
    private boolean isSnailComp;

    /**
     * The first call runs the constructor, which reads preferences. If no account name is set at
     * that moment, the theme fields stay null until setThemeModel or a network refresh fills them.
     */
    public static ThemeManager getInstance() {
        if (themeManager == null) {
            synchronized (ThemeManager.class) {
                if (themeManager == null) {
                    themeManager = new ThemeManager();
                }
            }
        }
        return themeManager;
    }

    private ThemeManager() {
        initCurrentTheme();
    }

    /**
     * A null query result keeps the current list, while an empty one clears it. The elapsed time
     * in milliseconds is logged.
     */
    public void loadCache() {
        long startTime = System.currentTimeMillis();
        List<ThemeEntBean> entBeans = MySqlFactory.getInstance().getThemeDbManager().query();
        if (entBeans != null) {
            themeEntList.clear();
            themeEntList.addAll(entBeans);
        }
        Logger.i("ThemeManager", "-----------ThemeManager loadCache time = " + (System.currentTimeMillis() - startTime));
    }

    private void initCurrentTheme() {
        if (!TextUtils.isEmpty(AccountUtils.getAccountName())) {
            themeModel = SpUserUtils.getInstance().getTheme();
            themeEntId = SpUserUtils.getInstance().getThemeEntId();
            appStartPage = SpUserUtils.getInstance().getAppStartPage();
        }
    }

    public String getCurrentThemeModel() {
        return themeModel;
    }

    public String getCurrentThemeEntId() {
        return themeEntId;
    }

    /**
     * With no stored colour, the style follows the company flag; for example, an empty model with
     * isSnailComp true gives OrangeTheme. "orange" gives OrangeTheme, and "blue" or any other
     * value gives BlueTheme.
     */
    public int getTheme() {
        if (TextUtils.isEmpty(themeModel)) {
            return isSnailComp ? R.style.OrangeTheme : R.style.BlueTheme;
        }
        switch (themeModel) {
            case ThemeModel.THEME_MODEL_ORANGE:
                return R.style.OrangeTheme;
            case ThemeModel.THEME_MODEL_BLUE:
            default:
                return R.style.BlueTheme;
        }
    }

    public boolean isSnailComp() {
        return isSnailComp;
    }

    public void setSnailComp(boolean snailComp) {
        isSnailComp = snailComp;
    }

    /**
     * A null model, or any value other than "orange", gives the blue preview drawable.
     */
    public int getResIdByThemeModel(String model) {
        if (model != null) {
            switch (model) {
                case ThemeModel.THEME_MODEL_ORANGE:
                    return R.drawable.theme_model_orange;
                case ThemeModel.THEME_MODEL_BLUE:
                default:
                    return R.drawable.theme_model_blue;
            }
        }
        return R.drawable.theme_model_blue;
    }

    /**
     * Applies the chosen theme at once: fields first, then preferences, then a restart. bean must
     * not be null.
     */
    public void setThemeModel(Context context, ThemeEntBean bean) {
        themeModel = bean.getSThemeColour();
        themeEntId = bean.getSEntId();
        appStartPage = bean.getSAppStartPage169();

        SpUserUtils.getInstance().setTheme(themeModel);
        SpUserUtils.getInstance().setThemeEntId(themeEntId);
        SpUserUtils.getInstance().setAppStartPage(appStartPage);
        goMainPage(context);
    }

    /**
     * CLEAR_TASK together with NEW_TASK finishes the existing task and starts MainFragmentActivity
     * as its new root, so screens are rebuilt with the new style. A null context skips the
     * restart, but the preferences are already saved.
     */
    private void goMainPage(Context context) {
        if (context == null) return;
        Intent intent = new Intent(context, MainFragmentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void getThemeByNet() {
        // Only onSuccess is handled here; any failure goes through ResultSubscriber's own
        // handling.
        MgrService.getTheme(new ResultSubscriber<ThemeInfoBean>(MyApplication.getInstance()) {
            @Override
            public void onSuccess(ThemeInfoBean o) {
                operateData(o);
            }
        });
    }

    private void operateData(ThemeInfoBean infoBean) {
        // The database write runs on an IO thread, and the in-memory list and preferences are
        // updated afterwards on the main thread.
        Observable.just(infoBean).map(themeInfoBean -> {
            if (themeInfoBean != null && themeInfoBean.getEnts() != null) {
                MySqlFactory.getInstance().getThemeDbManager().bulkInsert(themeInfoBean.getEnts());
            }
            return themeInfoBean;
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(themeInfoBean -> saveCurrentNetTheme(themeInfoBean));
    }

    /**
     * A copy, so callers cannot change the shared list.
     */
    public List<ThemeEntBean> getThemeList() {
        List<ThemeEntBean> list = new ArrayList<>();
        if (themeEntList != null) {
            list.addAll(themeEntList);
        }
        return list;
    }

    private void saveCurrentNetTheme(ThemeInfoBean infoBean) {
        // The cached list is replaced only when the server sends a non-null list.
        if (infoBean.getEnts() != null) {
            themeEntList.clear();
            themeEntList.addAll(infoBean.getEnts());
        }
        ThemeEntBean currentEntBean = infoBean.getThemeEnt();
        // Uses the server's selected theme, or failing that the first listed theme. If both are
        // missing, nothing is applied and no event is posted.
        if (currentEntBean == null) {
            if (infoBean.getEnts() == null || infoBean.getEnts().isEmpty()) {
                return;
            }
            currentEntBean = infoBean.getEnts().get(0);
        }

        SpUserUtils.getInstance().setThemeEntId(currentEntBean.getSEntId());
        themeEntId = currentEntBean.getSEntId();
        // The start page is written to preferences only; the appStartPage field keeps its earlier
        // value.
        SpUserUtils.getInstance().setAppStartPage(currentEntBean.getSAppStartPage169());

        // An empty colour, or the same colour ignoring case (stored "blue", server "BLUE"), posts
        // the update event without saving or restarting.
        if (TextUtils.isEmpty(currentEntBean.getSThemeColour())
                || currentEntBean.getSThemeColour().equalsIgnoreCase(themeModel)) {
            BusProvider.getInstance().post(new ThemeUpdateEvent());
            return;
        }
        themeModel = currentEntBean.getSThemeColour();
        SpUserUtils.getInstance().setTheme(themeModel);
        // The restart happens only while the main activity is running, using the current activity
        // as the context. Otherwise the new style is used the next time getTheme is read.
        if (MyApplication.getInstance().isMainActivityStart()) {
            goMainPage(MyApplication.getInstance().getCurrentActivity());
        }
        BusProvider.getInstance().post(new ThemeUpdateEvent());
    }

    /**
     * Loads the image with Glide from the management base URL joined to the stored relative path.
     * An empty path leaves the view unchanged.
     */
    public void setAppStartPage(ImageView view) {
        if (!TextUtils.isEmpty(appStartPage)) {
            Glide.with(view).load(AppUrl.getBaseUrlMgr().concat(appStartPage)).into(view);
        }
    }

    /**
     * Colour values compared against the stored theme model.
     */
    public static class ThemeModel {
        public static final String THEME_MODEL_BLUE = "blue";
        public static final String THEME_MODEL_ORANGE = "orange";
    }

}
