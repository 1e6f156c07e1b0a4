package com.snail.jj.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

    private void setActive(NetworkInfo.DetailedState state, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void followsTheActiveNetworkState() {
        setActive(NetworkInfo.DetailedState.CONNECTED, true);
        assertTrue(NetUtil.isNetworkAvailable(context));

        setActive(NetworkInfo.DetailedState.DISCONNECTED, false);
        assertFalse(NetUtil.isNetworkAvailable(context));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetUtil.isNetworkAvailable(context));
    }

    @Test
    public void nullContextIsOffline() {
        assertFalse(NetUtil.isNetworkAvailable(null));
    }
}
