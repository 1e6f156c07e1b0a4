/*
 * Builds popup windows and dialogs from layout resources through one shared instance.
 * initListDialog, initEmailDialog, initTypesDialog and initPagesDialog each return a full-screen
 * dialog that has not been shown yet. Each one slides in with the bottom animation and closes when
 * its rl_outside view is tapped, and the caller shows it and wires the remaining views.
 * loadingDialog returns an unshown, screen-wide, centered dialog. showBottomListDialog builds,
 * wires and shows a bottom list itself and reports the tapped row through
 * OnClickListDialogListener.
 */
package com.snail.jj.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.PopupWindow;

import com.snail.jj.R;
import com.snail.jj.widget.CustomListView;

public class CustomDialog {

    /**
     * Created eagerly when the class loads. Because the field is public and not final, getInstance
     * returns whatever it holds at call time.
     */
    public static CustomDialog sCustomDialog = new CustomDialog();

    private CustomDialog() {

    }

    public static CustomDialog getInstance() {

        return sCustomDialog;
    }


    /**
     * The view is inflated with a null parent, so the root element's layout_ params are not
     * applied and the window sizes itself by WRAP_CONTENT. Callers position and show the returned
     * window themselves.
     */
    public PopupWindow initPopWindow(Context context, int resource, boolean setBackground) {

        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(resource, null);
        PopupWindow popupWindow = new PopupWindow(view,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 设置背景
        if (setBackground) {
            // An empty BitmapDrawable draws nothing and only gives the window a background. On
            // older platform versions that background is what lets outside touches and the back
            // key dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
        }

        // Outside touches reach the popup, and focus lets it receive key events such as back, so a
        // tap outside or the back key can close it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        return popupWindow;
    }

    public Dialog initListDialog(Context context) {
        // The layout must contain rl_outside, or the listener call below throws a
        // NullPointerException.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.personal_choose);
        Window window = dialog.getWindow();
        // Filling the whole window lets the rl_outside view cover the area around the content, so
        // a tap anywhere outside the content reaches the dismiss listener below.
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        window.setWindowAnimations(R.style.dialogFormBottomAnimation);

        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public Dialog initEmailDialog(Context context) {
        // Built the same way as initListDialog but with the chat_detail_email_choose layout. Only
        // rl_outside is wired here, and the other views are left for the caller.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.chat_detail_email_choose);
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        window.setWindowAnimations(R.style.dialogFormBottomAnimation);

        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public Dialog initTypesDialog(Context context) {
        // Built like initListDialog, plus a tv_cancle view that also dismisses, so both ids must
        // exist in bar_write_type_choose.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.bar_write_type_choose);
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        window.setWindowAnimations(R.style.dialogFormBottomAnimation);

        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;

    }

    public Dialog initPagesDialog(Context context) {
        // Follows the initTypesDialog pattern with the bar_list_page_choose layout, so both
        // rl_outside and tv_cancle must be present.
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.bar_list_page_choose);
        Window window = dialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        window.setWindowAnimations(R.style.dialogFormBottomAnimation);

        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.tv_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }

    public Dialog loadingDialog(Activity activity){
        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_custom_progress);
        // Outside taps are ignored, but the dialog stays cancelable, so the back key can still
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        /** 设置宽度 */
        DisplayMetrics dm = new DisplayMetrics();
        // The width is the pixel width of the activity's default display, which makes the window
        // as wide as the screen. The height keeps whatever the style and layout give.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        lp.width = dm.widthPixels;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    /**
     * Unlike the init methods, this one shows the dialog itself and returns nothing. isShowCancle
     * is unboxed, so null throws. listener must be non-null because it is called on every row tap.
     */
    public void showBottomListDialog(final Activity activity, Boolean isShowCancle, String[] listItems, final OnClickListDialogListener listener){
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_bottom_list);
        dialog.setCanceledOnTouchOutside(false);
        // Outside taps on the window are ignored, so the dialog closes through rl_root, the cancel
        // button, a row tap or the back key.
        dialog.getWindow().setWindowAnimations(R.style.dialogFormBottomAnimation);
        /** 设置宽度 */
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow
                .getAttributes();
        lp.width = dm.widthPixels;
        // Screen width plus BOTTOM gravity pins the window along the bottom edge of the screen.
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);

        CustomListView listView = ((CustomListView)dialog.findViewById(R.id.listview));
        // Each entry of listItems is rendered into the textview view inside item_tv_middle.
        listView.setAdapter(new ArrayAdapter(activity,  R.layout.item_tv_middle,
                R.id.textview, listItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, so the listener finds it
                // already closed.
                dialog.dismiss();
                listener.onClick(position, position);
            }
        });

        // Tapping rl_root closes the dialog without calling the listener, so the caller gets no
        // callback in that case.
        dialog.findViewById(R.id.rl_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
        // GONE removes the button from layout entirely, but its click listener is still attached
        // below.
        cancel.setVisibility(isShowCancle ? View.VISIBLE : View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * showBottomListDialog passes the tapped row position as both which and position.
     */
    public interface OnClickListDialogListener{
        void onClick(int which, int position);
    }
}
