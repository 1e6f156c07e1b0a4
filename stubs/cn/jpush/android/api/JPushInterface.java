/*
 * Stand-in for the push SDK's entry point (cn.jpush.android.api), which no registry serves.
 * A plain stand-in: it talks to no push cloud. init() gives the install a registration id,
 * made here once and kept in the app's preferences, which the app then uploads to its own
 * server; the badge number is only remembered.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.security.SecureRandom;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_BADGE = "badge_number";

    private static boolean sDebug;

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            StringBuilder id = new StringBuilder();
            SecureRandom random = new SecureRandom();
            while (id.length() < 19) {
                id.append(Integer.toHexString(random.nextInt(16)));
            }
            prefs.edit().putString(KEY_REGISTRATION_ID, id.toString()).apply();
        }
        if (sDebug) {
            Log.d(TAG, "registered as " + prefs.getString(KEY_REGISTRATION_ID, ""));
        }
    }

    /** The id given by init(), or "" before the SDK was initialised. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setBadgeNumber(Context context, int num) {
        prefs(context).edit().putInt(KEY_BADGE, Math.max(0, num)).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
