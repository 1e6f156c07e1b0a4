package com.snail.jj.db.manager;

import com.snail.jj.block.personal.ui.bean.ThemeEntBean;
import com.snail.jj.db.base.BaseRepository;
import com.snail.jj.utils.Logger;

import java.util.List;

/**
 * Keeps per-enterprise theme rows in ent_theme. Each bulk write replaces the whole table content,
 * and query reads back all rows through BaseRepository.
 */
public class EntThemeDbManager extends BaseRepository<ThemeEntBean> {

    private final String TAG = EntThemeDbManager.class.getSimpleName();

    protected EntThemeDbManager() {
        super(ThemeEntBean.class);
    }

    /**
     * 清空后重新写入所有工作单位主题
     */
    public void bulkInsert(List<ThemeEntBean> objects) {
        beginTransaction();
        try {
            execSQL("CREATE TABLE IF NOT EXISTS ent_theme(_id INTEGER PRIMARY KEY AUTOINCREMENT,app_start_page TEXT,ent_id TEXT UNIQUE ON CONFLICT REPLACE,ent_name TEXT,theme_color TEXT);");
            delete("ent_theme", null, null);
            for(ThemeEntBean bean : objects) {
                // ent_id is UNIQUE ON CONFLICT REPLACE, so when the list holds two beans for one
                // enterprise, the later bean wins.
                replace("ent_theme", null, bean.toContentValues());
            }
            setTransactionSuccessful();
        } catch (Exception e) {
            Logger.e(TAG, "bulkInsert", e);
        } finally {
            endTransaction();
        }
    }

    public List<ThemeEntBean> query() {
        return query("ent_theme", null, null, null, null, null, null, null);
    }

    /**
     * Removes every row; errors are printed and not passed on.
     */
    public void delete() {
        try {
            execSQL("DELETE FROM ent_theme");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
