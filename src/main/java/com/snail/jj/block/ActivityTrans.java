/*
 * Static helpers that start or finish an activity and then call overridePendingTransition with a
 * matching pair of enter and exit animations. Helpers that show a screen pair an incoming slide or
 * zoom with none_animation or exit_animation for the current screen. Helpers that hide a screen
 * pair none_animation with an outgoing slide. Overloads that take a Context apply the animation
 * only when that Context is an Activity.
 */
package com.snail.jj.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.snail.jj.R;

/**
 * 页面跳转动画设置
 */
public class ActivityTrans {

    public ActivityTrans() {
    }

    /**
     * The new screen slides in from the bottom, and the current screen uses none_animation as its
     * exit.
     */
    public static void bottomInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_bottom_in, R.anim.none_animation);
    }

    /**
     * Used when closing: none_animation goes to the screen being revealed, and the closing screen
     * slides out downward.
     */
    public static void bottomOutAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.none_animation, R.anim.slide_bottom_out);
    }

    public static void rightInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.exit_animation);
    }

    /**
     * A Context that is not an Activity is silently ignored, because only an Activity can override
     * its pending transition.
     */
    public static void rightInAnimation(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.exit_animation);
        }
    }

    public static void leftInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.slide_left_in, R.anim.none_animation);
    }

    public static void leftInAnimation(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.slide_left_in, R.anim.none_animation);
        }
    }

    public static void fadeInAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.zoom_in, R.anim.none_animation);
    }

    public static void rightOutAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.none_animation, R.anim.slide_right_out);
    }

    public static void rightOutAnimation(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.none_animation, R.anim.slide_right_out);
        }
    }

    public static void leftOutAnimation(Activity activity) {
        activity.overridePendingTransition(R.anim.none_animation, R.anim.slide_left_out);
    }

    /**
     * The animation must follow startActivity, because overridePendingTransition affects the
     * transition that was just requested.
     */
    public static void startActivityRightIn(Activity activity, Intent intent) {
        activity.startActivity(intent);
        rightInAnimation(activity);
    }

    public static void startActivityFadeIn(Activity activity, Intent intent) {
        activity.startActivity(intent);
        fadeInAnimation(activity);
    }

    public static void startActivityBottomIn(Activity activity, Intent intent) {
        activity.startActivity(intent);
        bottomInAnimation(activity);
    }

    public static void startActivityForResultBottomIn(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        bottomInAnimation(activity);
    }

    /**
     * Finishes the current screen first, then slides it out downward through bottomOutAnimation.
     */
    public static void finishActivityBottomOut(Activity activity) {
        activity.finish();
        bottomOutAnimation(activity);
    }

    public static void startActivityLeftIn(Activity activity, Intent intent) {
        activity.startActivity(intent);
        leftInAnimation(activity);
    }

    /**
     * startActivity always runs here, but the left-in animation is applied only when the Context
     * is an Activity.
     */
    public static void startActivityLeftIn(Context context, Intent intent) {
        context.startActivity(intent);
        leftInAnimation(context);
    }

    /**
     * Despite starting a screen, this uses none_animation as the enter and slides the current
     * screen out to the right.
     */
    public static void startActivityRightOut(Activity activity, Intent intent) {
        activity.startActivity(intent);
        rightOutAnimation(activity);
    }

    public static void startActivityRightOut(Context context, Intent intent) {
        context.startActivity(intent);
        rightOutAnimation(context);
    }

    public static void startActivityRightIn(Context context, Intent intent) {
        context.startActivity(intent);
        rightInAnimation(context);
    }

    public static void startActivityForResultRightIn(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        rightInAnimation(activity);
    }

    /**
     * Unlike the plain start overloads, nothing is started at all when the Context is not an
     * Activity, because startActivityForResult is called through the Activity cast.
     */
    public static void startActivityForResultRightIn(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            rightInAnimation(context);
        }
    }

    public static void startActivityForResultRightOut(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        rightOutAnimation(activity);
    }

    public static void startActivityForResultRightOut(Context context, Intent intent, int requestCode) {
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
            rightOutAnimation(context);
        }
    }

    /**
     * Overload resolution picks this method when the argument's static type is neither Activity
     * nor Context, for example a Fragment. A Fragment makes the request so that its own
     * onActivityResult gets the result, and the animation is set on its host activity. Any other
     * object is ignored.
     */
    public static void startActivityForResultRightIn(Object activity, Intent intent, int requestCode) {
        if (activity instanceof Activity) {
            ((Activity) activity).startActivityForResult(intent, requestCode);
            rightInAnimation((Activity) activity);
        } else if (activity instanceof Fragment) {
            ((Fragment) activity).startActivityForResult(intent, requestCode);
            rightInAnimation(((Fragment) activity).getActivity());
        }
    }

    /**
     * Here the transition is set before finish(), the reverse order of finishActivityBottomOut.
     */
    public static void finishActivityRightOut(Activity activity) {
        rightOutAnimation(activity);
        activity.finish();
    }
}
