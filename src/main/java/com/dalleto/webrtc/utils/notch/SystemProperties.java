/*
 * Reads Android system properties through the hidden android.os.SystemProperties class by
 * reflection. The single instance is created lazily with double-checked locking. Its constructor
 * resolves the static get(String) method once and stores it in a static field, which get then
 * invokes for every key. If the class or method cannot be found the field stays null, and every
 * lookup yields an empty string.
 */
package com.dalleto.webrtc.utils.notch;

import android.util.Log;

import com.dalleto.webrtc.utils.helper.LoggerHelper;

import java.lang.reflect.Method;

public class SystemProperties {

    private static final String TAG = "SystemProperties";

    private static SystemProperties sSystemProperties;
    private static Method getStringProperty;

    public static SystemProperties getInstance() {
        if (sSystemProperties == null) {
            synchronized (SystemProperties.class) {
                if (sSystemProperties == null) {
                    sSystemProperties = new SystemProperties();
                }
            }
        }
        return sSystemProperties;
    }

    private SystemProperties() {
        getStringProperty = getMethod(getClass("android.os.SystemProperties"));
    }

    private Class getClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A null here makes getMethod skip the lookup and return null.
            return null;
        }
    }

    private Method getMethod(Class spClass) {
        Method method = null;
        if (spClass == null) {
            return method;
        }
        try {
            method = spClass.getMethod("get", String.class);
        } catch (Exception e) {
            LoggerHelper.getInstance().log(Log.DEBUG, TAG, e.getMessage());
        }
        return method;
    }

    public final String get(String key) {
        String value = "";
        try {
            // The receiver is null because the resolved method is static; a null method throws
            // here and falls to the catch, leaving the default.
            String property = (String) getStringProperty.invoke(null, key);
            if (property != null) {
                // Surrounding whitespace is dropped from the returned value.
                value = property.trim();
            }
        } catch (Exception e) {
        }
        return value;
    }
}
