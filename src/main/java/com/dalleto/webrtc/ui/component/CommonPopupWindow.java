/*
 * Wraps PopupWindow so that it can only be built through Builder, which makes it wrap its content
 * and sets outside touch before handing it out. The window and its PopupController are created
 * together and share the window. Every controller call writes straight through to that
 * PopupWindow, so content, size, animation and touch can be set again after creation.
 */
package com.dalleto.webrtc.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow whose content, size and outside touch are set through its controller, so one
 * window can be filled again for each popup.
 */
public class CommonPopupWindow extends PopupWindow {
    private final PopupController controller;

    /**
     * Private, so Builder.create is the only way in, which makes sure the default size and touch
     * settings are applied.
     */
    private CommonPopupWindow(Context context) {
        super(context);
        controller = new PopupController(context, this);
    }

    public PopupController getController() {
        return controller;
    }

    public static class PopupController {
        private final Context context;
        private final PopupWindow popupWindow;

        PopupController(Context context, PopupWindow popupWindow) {
            this.context = context;
            this.popupWindow = popupWindow;
        }

        public void setView(View view) {
            popupWindow.setContentView(view);
        }

        /** A layout id fills the window with that layout; a style id sets the animation style. */
        public void setView(int resId) {
            // Any id whose type is not "layout" falls through to setAnimationStyle, not only style
            // ids.
            if ("layout".equals(context.getResources().getResourceTypeName(resId))) {
                // Inflated with a null parent, so the root view's layout params from the XML are
                // not applied.
                setView(LayoutInflater.from(context).inflate(resId, null));
            } else {
                popupWindow.setAnimationStyle(resId);
            }
        }

        public void setOutsideTouchable(boolean touchable) {
            // On older Android versions a PopupWindow without a background does not dismiss on
            // outside touches, so a transparent one is set first.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.setOutsideTouchable(touchable);
            // Focus follows the same flag, so a popup that can be touched outside also takes key
            // input such as Back.
            popupWindow.setFocusable(touchable);
        }

        public void setWidthAndHeight(int width, int height) {
            // 0 stands for WRAP_CONTENT, so a real size of 0 cannot be asked for; create passes 0,
            // 0.
            popupWindow.setWidth(width == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width);
            popupWindow.setHeight(height == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : height);
        }
    }

    public static class Builder {
        private Context context;
        private boolean outsideTouchable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOutsideTouchable(boolean touchable) {
            outsideTouchable = touchable;
            return this;
        }

        public CommonPopupWindow create() {
            CommonPopupWindow window = new CommonPopupWindow(context);
            window.getController().setWidthAndHeight(0, 0);
            window.getController().setOutsideTouchable(outsideTouchable);
            return window;
        }

        /** Lets go of the context once the window is gone. */
        public void disposed() {
            // Call create before this; afterwards the builder holds no context.
            context = null;
        }
    }
}
