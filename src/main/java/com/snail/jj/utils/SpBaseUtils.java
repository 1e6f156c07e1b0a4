/*
 * Base class for the preference stores: subclasses assign sp and editor, and every method here
 * first checks both. While either is null, writes do nothing and reads fall back to the default,
 * false, null or 0. Values are routed by their runtime type to the matching typed putter or
 * getter, and each write ends in applyCommit, which picks a synchronous or asynchronous save.
 */
package com.snail.jj.utils;

import android.content.SharedPreferences;

import java.util.Map;

class SpBaseUtils {

    protected SharedPreferences.Editor editor = null;

    protected SharedPreferences sp = null;

    /**
     * A null value is dropped silently, so put cannot delete a key; use remove for that. Unlisted
     * types are stored through toString, so a Double 1.5 is saved as the string "1.5".
     */
    public void put(String key, Object value, boolean commit) {
        if (value == null) {
            return;
        }
        if (editor == null || sp == null) {
            return;
        }
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        applyCommit(commit);
    }

    public void remove(String key, boolean commit) {
        if (editor == null || sp == null) {
            return;
        }
        editor.remove(key);
        applyCommit(commit);
    }

    /**
     * The type of defValue picks the getter, so the default must match the stored type;
     * SharedPreferences throws ClassCastException if, for example, an Integer is read with a Long
     * default. A null or unlisted default returns null even when the key exists.
     */
    public Object get(String key, Object defValue) {
        if (editor == null || sp == null) {
            return defValue;
        }
        if (defValue instanceof String) {
            return sp.getString(key, (String) defValue);
        } else if (defValue instanceof Integer) {
            return sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Float) {
            return sp.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Long) {
            return sp.getLong(key, (Long) defValue);
        }
        return null;
    }

    public void clear() {
        if (editor == null || sp == null) {
            return;
        }
        editor.clear();
        applyCommit(true);
    }

    public boolean contains(String key) {
        if (editor == null || sp == null) {
            return false;
        }
        return sp.contains(key);
    }

    public Map<String, ?> getAll() {
        if (editor == null || sp == null) {
            return null;
        }
        return sp.getAll();
    }

    /**
     * commit writes to disk before returning; apply updates memory at once and writes in the
     * background.
     */
    private void applyCommit(boolean realTime) {
        if (realTime) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Returns 0 when the store is not set up but 1 when the key is absent, so callers can tell the
     * two cases apart.
     */
    public int getDbVersion() {
        if (editor == null || sp == null) {
            return 0;
        }
        return sp.getInt("db_version", 1);
    }

    public void saveDbVersion(int version) {
        if (editor == null || sp == null) {
            return;
        }
        // Always committed synchronously, unlike put, which lets the caller choose.
        editor.putInt("db_version", version).commit();
    }
}
