/*
 * Wraps one shared CommonPopupWindow in a lazily created singleton so callers can configure and
 * show a popup through chained calls that each return the same instance. Each configuring or
 * showing call first rebuilds the window with init if dismiss has cleared it, then forwards to the
 * window or its controller. The first non-null context given to getInstance is kept as mCtxt and
 * used for these rebuilds, for resources and for centre and bottom placement. Calls go
 * getInstance, content, size, then one show call.
 */
package com.dalleto.webrtc.utils.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.dalleto.webrtc.R;
import com.dalleto.webrtc.ui.component.CommonPopupWindow;
import com.dalleto.webrtc.utils.helper.LoggerHelper;

/**
 * 描述: 这个管理的是自定义的popup弹窗 example如下：PopWindowManager.getInstance(context)
 * .applyLayoutId(R.layout.pop_train_track_playing)
 * .setOutsideTouchable(false)
 * .applyDimens(width, height)
 * .showAsDropDown(anchor, false);
 */
public class PopWindowManager {

    /**
     * Created on the first getInstance call and kept afterwards; every builder-style method
     * returns this field, which is the same object as this.
     */
    @SuppressLint("StaticFieldLeak")
    private static PopWindowManager mySingleton;
    private CommonPopupWindow commonPopupWindow;
    /**
     * Assigned only while null, so a later getInstance call with another context does not replace
     * it until dispose clears it.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mCtxt;
    /**
     * The builder that produced commonPopupWindow; dismiss disposes of it and drops it together
     * with the window.
     */
    private CommonPopupWindow.Builder builder;

    private PopWindowManager(Context context) {
        System.out.println("-->\u61d2\u6c49\u5f0f\u5355\u4f8b\u6a21\u5f0f\u5f00\u59cb\u8c03\u7528\u6784\u9020\u51fd\u6570");
        init(context);
    }

    /**
     * 获取单例对象
     *
     * @param context 上下文
     * @return 返回单例对象
     */
    public static PopWindowManager getInstance(Context context) {
        if(mCtxt == null) {
            mCtxt = context;
        }

        System.out.println("-->\u61d2\u6c49\u5f0f\u5355\u4f8b\u6a21\u5f0f\u5f00\u59cb\u8c03\u7528\u516c\u6709\u65b9\u6cd5\u8fd4\u56de\u5b9e\u4f8b");
        if (mySingleton == null) {
            System.out.println("-->\u61d2\u6c49\u5f0f\u6784\u9020\u51fd\u6570\u7684\u5b9e\u4f8b\u5f53\u524d\u5e76\u6ca1\u6709\u88ab\u521b\u5efa");
            mySingleton = new PopWindowManager(context);
        } else {
            System.out.println("-->\u61d2\u6c49\u5f0f\u6784\u9020\u51fd\u6570\u7684\u5b9e\u4f8b\u5df2\u7ecf\u88ab\u521b\u5efa");
        }
        System.out.println("-->\u65b9\u6cd5\u8c03\u7528\u7ed3\u675f\uff0c\u8fd4\u56de\u5355\u4f8b");
        return mySingleton;
    }


    /**
     * 初始化对象
     *
     * @param context 上下文环境
     */
    private void init(Context context) {
        builder = new CommonPopupWindow.Builder(context);
        // Outside touches close the popup by default; setOutsideTouchable changes this on the
        // created window's controller.
        builder.setOutsideTouchable(true);
        commonPopupWindow = builder.create();

        // 设置pop消失的监听器
        commonPopupWindow.setOnDismissListener(() -> {
            //恢复透明度
            darkenBackground(1.0f);
        });
    }

    /**
     * 设置View
     *
     * @param view 自定义的view
     * @return 返回当前对象
     */
    public PopWindowManager applyView(View view) {
        // Rebuilds after dismiss using the stored mCtxt, not the context passed to the most recent
        // getInstance call.
        if (commonPopupWindow == null) {
            init(mCtxt);
        }

        if (commonPopupWindow != null) {
            commonPopupWindow.getController().setView(view);
        }
        return mySingleton;
    }

    /**
     * 设置窗口外部可触摸
     *
     * @param value 为true时点外部窗口关闭
     * @return 返回单例对象
     */
    public PopWindowManager setOutsideTouchable(boolean value) {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }

        if (commonPopupWindow != null) {
            commonPopupWindow.getController().setOutsideTouchable(value);
        }
        return mySingleton;
    }


    /**
     * Sets the content from a layout resource id, where applyView passes an already built view.
     */
    public PopWindowManager applyLayoutId(int layoutId) {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }

        if (commonPopupWindow != null) {
            commonPopupWindow.getController().setView(layoutId);
        }
        return mySingleton;
    }

    public PopWindowManager applyDimens(int width, int height) {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }

        if (commonPopupWindow != null) {
            commonPopupWindow.getController().setWidthAndHeight(width, height);
        }
        return mySingleton;
    }

    /**
     * @param animStyleId R.style.AlphaAnimation
     */
    public PopWindowManager setAnimationStyle(int animStyleId) {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }

        if (commonPopupWindow != null) {
            commonPopupWindow.setAnimationStyle(animStyleId);
        }
        return mySingleton;
    }

    //对外显示
    public PopWindowManager showAsBottom() {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }
        // mCtxt must be an Activity here, because its window's decor view is the parent the popup
        // is placed against, at the bottom with no offset.
        if (commonPopupWindow != null && mCtxt != null) {
            commonPopupWindow.showAtLocation(((Activity) mCtxt).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
        return mySingleton;
    }
    public PopWindowManager showAsCenter() {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }
        if (commonPopupWindow != null && mCtxt != null) {
            commonPopupWindow.showAtLocation(((Activity) mCtxt).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        return mySingleton;
    }

    /**
     * Shows with zero offsets; the four-argument form also supplies Gravity.CENTER as the gravity.
     */
    public PopWindowManager showAsDropDown(View anchor,boolean overlapAnchor) {
        showAsDropDown(anchor, overlapAnchor,0, 0);
        return mySingleton;
    }

    public PopWindowManager showAsDropDown(View anchor,boolean overlapAnchor,  int x, int y) {
        showAsDropDown(anchor, overlapAnchor,x, y, Gravity.CENTER);
        return mySingleton;
    }


    public PopWindowManager showAsDropDown(View anchor,  boolean overlapAnchor,int x, int y, int gravity) {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }
        if (commonPopupWindow != null) {
            // The offset-and-gravity form of showAsDropDown needs API 19, so below KitKat nothing
            // is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                commonPopupWindow.showAsDropDown(anchor, x, y, gravity);
            }

            // setOverlapAnchor needs API 23 and is applied here after the popup has been shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                commonPopupWindow.setOverlapAnchor(overlapAnchor);
            }

        }
        return mySingleton;
    }

    /**
     * @param anchor          锚点view
     * @param overlapAnchor   是否覆盖锚点view
     * @param popWindowHeight Pop窗的高度
     * @return 单例对象
     */
    public PopWindowManager showAsDropUp(View anchor, boolean overlapAnchor, int popWindowHeight) {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }

        // 以锚点view在屏幕上的位置为基准，把pop显示在其左上方

        int location[] = new int[2];
        // Screen coordinates are used because showAtLocation with NO_GRAVITY below takes the
        // offsets as a screen position.
        anchor.getLocationOnScreen(location);

        int toX;
        int toY;
        // PopupWindow控件
        int[] size = new int[2];

        // The width comes from the control_role_pop_width dimension rather than a parameter, so
        // the placement lines up only when the popup is laid out at that width.
        size[0] = mCtxt.getResources().getDimensionPixelOffset(R.dimen.control_role_pop_width);
        size[1] = popWindowHeight;

        // Puts the popup's right edge 40 px left of the anchor and its bottom at the anchor's top;
        // with the anchor at (500, 800), width 300 and height 200, it opens at (160, 600).
        toX = location[0] - size[0] - 40;
        toY = location[1] - size[1];

        LoggerHelper.getInstance().log(Log.DEBUG,
                "PopWindowManager",
                "x: " + location[0] + " y" + location[1] + " showX: " + toX + " showY: " + toY + " popW: " + size[0] + " popH: " + size[1]);

        commonPopupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, toX, toY);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            commonPopupWindow.setOverlapAnchor(overlapAnchor);
        }
        return mySingleton;
    }

    public PopWindowManager setBackDrawable(@DrawableRes int drawableRes) {
        if (commonPopupWindow == null) {
            init(mCtxt);
        }

        if (commonPopupWindow != null) {
            // The drawable is resolved through the stored mCtxt's resources.
            commonPopupWindow.setBackgroundDrawable(mCtxt.getResources().getDrawable(drawableRes));
        }
        return mySingleton;
    }

    /**
     * Returns false after dismiss, since the window reference is cleared then.
     */
    public boolean isShow() {
        if (commonPopupWindow != null) {
            return commonPopupWindow.isShowing();
        }
        return false;
    }

    /**
     * 背景透明度，当前不做任何改变
     *
     * @param darkness 透明度
     * @return 单例对象
     */
    public PopWindowManager darkenBackground(Float darkness) {
        return mySingleton;
    }

    /**
     * @function  消失pop并且把对象销毁
     */
    public void dismiss() {
        // Dismissing also fires the listener set in init.
        if (commonPopupWindow != null) {
            commonPopupWindow.dismiss();
            // With both objects cleared, the next configuring or showing call builds a fresh
            // window with default settings, so layout, size and animation must be applied again.
            commonPopupWindow = null;

            if (builder != null) {
                builder.disposed();
                builder = null;
            }
        }
    }

    /**
     * @function 销毁对象
     */
    public void dispose() {
        // dismiss releases the window and builder; the singleton itself stays in place.
        if(commonPopupWindow != null) {
            dismiss();
        }

        if(builder != null) {
            builder = null;
        }

        // After this, getInstance stores the next context it receives.
        if(mCtxt != null) {
            mCtxt = null;
        }
    }
}
