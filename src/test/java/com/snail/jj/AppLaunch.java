package com.snail.jj;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: starts the stand-in server, lets Robolectric build MyApplication
 * from the manifest, starts the manifest's LAUNCHER activity, follows the activities it starts while
 * the main looper runs, and prints the activity on top with the texts of its visible views.
 * Not a test (surefire's patterns skip it): run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppLaunch.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        server.StubServer.ensureStarted();
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        System.out.println("APP " + app.getClass().getName() + " launch=" + intent);
        Activity top = null;
        for (int hop = 0; intent != null && hop < 6; hop++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            top = Robolectric.buildActivity(cls, intent).setup().get();
            System.out.println("STARTED " + cls.getName());
            run(3000);
            intent = next(top);
            while (intent != null && intent.getComponent() == null) {
                System.out.println("SENT " + intent);
                intent = next(top);
            }
        }
        System.out.println("TOP " + (top == null ? "none" : top.getClass().getName()));
        if (top != null) {
            print(top.getWindow().getDecorView());
        }
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("DIALOG");
            print(dialog.getWindow().getDecorView());
        }
    }

    /** The next activity that the given one, or the application, started. */
    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the main looper run for about the given time, so that replies from the server arrive. */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
