/*
 * Stand-in for the push SDK's common service base (cn.jpush.android.service), which no
 * registry serves. A plain stand-in: it binds nothing and runs no push connection.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
