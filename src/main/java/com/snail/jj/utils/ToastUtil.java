/*
 * Shows custom toasts at the top, bottom or center of the screen through a lazily created shared
 * instance. Each call builds a new Toast, inflates its view from the application context, fills in
 * the message and shows it at once, so nothing carries over between calls. A null Context falls
 * back to the application, and the int overloads look up the string before delegating.
 */
package com.snail.jj.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.snail.jj.MyApplication;
import com.snail.jj.R;

/**
 * Description: Toast工具类
 */
public class ToastUtil {

    private static ToastUtil toastUtil;

    /**
     * Synchronized so concurrent first calls create just one instance; having no fields, it only
     * serves as the receiver for the show methods.
     */
    public static synchronized ToastUtil getInstance(){
        if (toastUtil == null){
            toastUtil = new ToastUtil();
        }
        return toastUtil;
    }

    /**
     * @param context
     * @param message
     * @param drawableId
     * @param backColor
     * @param curY       顶部toast距离顶部的高度
     */
    public void showToastTop(Context context, String message, int drawableId, int backColor, int curY) {
        if (context == null) {
            context = MyApplication.getInstance();
        }
        Toast toast = new Toast(context);
        // The content strip spans the window width of the given context and is as tall as the
        // dimen_40dp resource in pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WindowUtils.getWindowWidth(context), MyApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.dimen_40dp));
        toast.setDuration(Toast.LENGTH_SHORT);
        // TOP|LEFT with x 0 pins the strip to the left edge; curY moves it down from the top by
        // that many pixels.
        toast.setGravity(Gravity.TOP | Gravity.LEFT, 0, curY);
        // Inflated with a null root, so the size is applied to the inner container below rather
        // than taken from the XML root.
        View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.view_toast, null);
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.ll_toast_content);
        linearLayout.setLayoutParams(params);
        linearLayout.setBackgroundColor(backColor);
        ImageView imageView = (ImageView) view.findViewById(R.id.iv_toast);
        imageView.setImageResource(drawableId);
        TextView textView = (TextView) view.findViewById(R.id.tv_toast_message);
        textView.setText(message);
        toast.setView(view);
        toast.show();

    }

    public void showToastBottom(Context context, int resId) {
        showToastBottom(context, MyApplication.getInstance().getString(resId));
    }

    public void showToastBottom(Context context, String message) {
        if (context == null) {
            context = MyApplication.getInstance();
        }
        Toast toast = new Toast(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.normal_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_toast_message);
        textView.setLayoutParams(params);
        textView.setText(message);
        toast.setView(view);
        toast.show();
    }

    public void showToastCenter(Context context, int resId) {
        showToastCenter(context, MyApplication.getInstance().getString(resId));
    }

    public void showToastCenter(Context context, String message) {
        if (context == null) {
            context = MyApplication.getInstance();
        }
        Toast toast = new Toast(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Stays up for LENGTH_LONG, where the top and bottom toasts use LENGTH_SHORT, and the
        // message fills the parent's width.
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL, 0, 0);
        View view = LayoutInflater.from(MyApplication.getInstance()).inflate(R.layout.normal_toast, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_toast_message);
        textView.setLayoutParams(params);
        textView.setText(message);
        toast.setView(view);
        toast.show();
    }
}
