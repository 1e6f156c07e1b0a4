/*
 * Robolectric test that asks FloatingWindowServiceHelper to open a page and then finds the
 * FloatingWindowService start among the activity's started services. It runs the service with that
 * intent and inspects the views added to the shadow window manager. It checks the start mode, the
 * URL loaded into the WebView inside the containor view, and that clicking close_btn removes the
 * window.
 */
package com.dalleto.webrtc.service;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.utils.helper.FloatingWindowServiceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The whiteboard window opened from the settings popup: a web page in an overlay that its close button takes down. */
@RunWith(RobolectricTestRunner.class)
public class FloatingWindowServiceTest {

    @Test
    public void whiteboardWindowShowsThePageAndCloses() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        FloatingWindowService.AdpterData data = new FloatingWindowService.AdpterData();
        data.setUrl("http://oa.company.example/whiteboard");
        FloatingWindowServiceHelper.getInstance().loadFlaotingWindow(from, data);
        // Other services may be started first, so the loop skips starts until one names
        // FloatingWindowService. If none does, getNextStartedService returns null and the loop
        // fails with a NullPointerException.
        Intent start = shadowOf(from).getNextStartedService();
        while (!FloatingWindowService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(from).getNextStartedService();
        }
        // the window can't be rebuilt without the start's intent, so the system is not to restart it without one
        assertEquals(Service.START_NOT_STICKY, Robolectric.buildService(FloatingWindowService.class, start).create().get().onStartCommand(start, 0, 1));

        WindowManager wm = (WindowManager) from.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews();
        // The window added last is taken as the overlay, so it must be the newest view in the
        // window manager.
        View window = views.get(views.size() - 1);
        // The page's WebView is expected to be the first child of the containor view.
        WebView page = (WebView) ((android.view.ViewGroup) window.findViewById(R.id.containor)).getChildAt(0);
        assertEquals("http://oa.company.example/whiteboard", shadowOf(page).getLastLoadedUrl());

        window.findViewById(R.id.close_btn).performClick();
        assertTrue(!((ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(wm)).getViews().contains(window));
    }
}
