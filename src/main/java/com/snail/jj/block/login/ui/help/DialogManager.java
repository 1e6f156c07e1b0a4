/*
 * Builds the app's Android dialogs from layout resources, mostly for login, password recovery,
 * forms, friends and country-code entry, using the shared R.style.dialog theme. Each factory
 * method inflates a fresh Dialog, looks up its views by id, fills in text, and wires clicks to
 * dismiss the dialog and/or call a caller-supplied listener from the small callback interfaces at
 * the end of the class. Methods returning a Dialog leave showing it to the caller, while the void
 * ones (tips, number change, other country number, forgotten-password server notice, multi-form
 * tip, protocol, download) call show() themselves. Bottom sheets and overlay dialogs widen their
 * window to the screen width or to MATCH_PARENT before use, and animated dialogs stop their
 * animation in an OnDismissListener. The only state is the lazily created singleton; every
 * dialog's views and listeners belong to that dialog alone.
 */
package com.snail.jj.block.login.ui.help;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.ActivityTrans;
import com.snail.jj.block.login.ui.SecondaryDomainActivity;
import com.snail.jj.block.login.ui.register.RegisterActivity;
import com.snail.jj.block.oa.snail.adapter.CompanyAdapter;
import com.snail.jj.block.oa.snail.ui.WebViewActivity;
import com.snail.jj.db.organi.test.EntsBean;
import com.snail.jj.utils.FasterAnimationsContainer;
import com.snail.jj.utils.Utils;
import com.snail.jj.widget.TextViewSpan;
import com.snail.jj.widget.fonts.FontTextView;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.util.ArrayList;
import java.util.List;

public class DialogManager {

    private static DialogManager instance;

    /**
     * Creates the single instance on first use. The class has no other fields, so each factory
     * method's result depends only on its arguments.
     */
    public static DialogManager getInstance() {
        if (instance == null) {
            instance = new DialogManager();
        }
        return instance;
    }

    /**
     * Returns an unshown forgotten-password dialog. The quit button dismisses it and then calls
     * the listener, which must be non-null because it is called without a check; the phone icon
     * dials the number printed in the label.
     */
    public Dialog createFogetPwdDialog(final Context context, final ForgetPwdConfirmListener forgetPwdConfirmListener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dlg_foget_password);
        Button button = (Button) dialog.findViewById(R.id.forget_quit);
        final TextView tv_phone = (TextView) dialog.findViewById(R.id.forget_txt_phone2);
        ImageView phone = (ImageView) dialog.findViewById(R.id.forget_btn_phone2);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                forgetPwdConfirmListener.onConfirmButtonClick();

            }
        });
        phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // the number follows the full-width colon in the label
                String phone = tv_phone.getText().toString();
                // split yields at least two parts only when the label contains the full-width
                // colon; otherwise index 1 is out of range and the click throws.
                Utils.dialPhoneNumber(context, phone.split("：")[1]);
            }
        });

        TextView sl = (TextView) dialog.findViewById(R.id.tv_sl);
        TextView title = (TextView) dialog.findViewById(R.id.dlg_forget_title);

        // Fake bold is applied through the text Paint, so it affects only these two views and
        // needs no bold font resource.
        sl.getPaint().setFakeBoldText(true);
        title.getPaint().setFakeBoldText(true);
        return dialog;
    }

    /**
     * Reuses the reset-timeout layout for any message and shows it at once; the only button just
     * dismisses, so no result reaches the caller.
     */
    public void showTips(Context context, String text) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dlg_reset_pwd_timeout);
        Button button = (Button) dialog.findViewById(R.id.forget_quit);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView tv = (TextView) dialog.findViewById(R.id.reset_pwd_tv);
        tv.setText(text);
        tv.getPaint().setFakeBoldText(true);
        dialog.show();
    }

    /**
     * Same layout as showTips but keeps the layout's own text and returns the dialog unshown;
     * confirming dismisses and then calls the listener, which must not be null.
     */
    public Dialog resetPwdBackDialog(final Context context, final ResetPwdBackListener resetPwdBackListener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dlg_reset_pwd_timeout);
        Button button = (Button) dialog.findViewById(R.id.forget_quit);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetPwdBackListener.onConfirmButtonClick();

            }
        });
        TextView tv = (TextView) dialog.findViewById(R.id.reset_pwd_tv);
        tv.getPaint().setFakeBoldText(true);
        return dialog;
    }

    /**
     * Reuses the forgotten-password layout with its body replaced by the not_match_phone string,
     * and takes a ResetPwdBackListener rather than a ForgetPwdConfirmListener; the dial icon works
     * as in createFogetPwdDialog.
     */
    public Dialog notMatchPhoneRuleDialog(final Context context, final ResetPwdBackListener resetPwdBackListener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dlg_foget_password);
        Button button = (Button) dialog.findViewById(R.id.forget_quit);
        final TextView tv_phone = (TextView) dialog.findViewById(R.id.forget_txt_phone2);
        ImageView phone = (ImageView) dialog.findViewById(R.id.forget_btn_phone2);
        TextView dlgContent = (TextView) dialog.findViewById(R.id.dlg_content);
        dlgContent.setText(R.string.not_match_phone);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                resetPwdBackListener.onConfirmButtonClick();

            }
        });
        phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = tv_phone.getText().toString();
                // Same split rule as the forgotten-password dialog: the label must contain the
                // full-width colon or index 1 throws.
                Utils.dialPhoneNumber(context, phone.split("：")[1]);
            }
        });

        TextView sl = (TextView) dialog.findViewById(R.id.tv_sl);
        TextView title = (TextView) dialog.findViewById(R.id.dlg_forget_title);

        sl.getPaint().setFakeBoldText(true);
        title.getPaint().setFakeBoldText(true);
        return dialog;
    }

    /**
     * Called after the forgotten-password dialog has been dismissed by its quit button.
     */
    public interface ForgetPwdConfirmListener {
        void onConfirmButtonClick();
    }

    /**
     * Called after the reset-timeout or phone-rule dialog has been dismissed by its confirm
     * button.
     */
    public interface ResetPwdBackListener {
        void onConfirmButtonClick();
    }


    /**
     * Loading dialog whose text comes from a string resource; the animation starts now, before the
     * caller shows the dialog, and stops when it is dismissed.
     */
    public Dialog createLoadingDialog(Context context, int res) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.loading_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.loading_content);
        // 0 is never a valid Android resource id, so passing 0 keeps the text defined in
        // loading_content's layout.
        if (res != 0) {
            textView.setText(context.getString(res));
        }
        ImageView load = (ImageView) dialog.findViewById(R.id.update_content);
        // The cast requires loading_dialog to give update_content an AnimationDrawable background;
        // any other drawable throws ClassCastException here.
        final AnimationDrawable attackAnimation = (AnimationDrawable) load.getBackground();
        attackAnimation.start();
        // Without this listener the frame animation would keep running after the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                attackAnimation.stop();
            }
        });
        return dialog;
    }

    /**
     * Same as the resource variant but sets the given text unconditionally, so null or "" replaces
     * the layout's default text.
     */
    public Dialog createLoadingDialog(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.loading_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.loading_content);
        textView.setText(text);
        ImageView load = (ImageView) dialog.findViewById(R.id.update_content);
        final AnimationDrawable attackAnimation = (AnimationDrawable) load.getBackground();
        attackAnimation.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                attackAnimation.stop();
            }
        });
        return dialog;
    }

    /**
     * Login progress dialog stretched to the full screen width, animated by
     * FasterAnimationsContainer rather than an AnimationDrawable.
     */
    public Dialog createLoginDialog(Activity activity) {

        // Sixty frame drawables, loading00 to loading59, handed to the container in this order.
        final int[] loadings = new int[]{R.drawable.loading00, R.drawable.loading01, R.drawable.loading02, R.drawable.loading03, R.drawable.loading04,
                R.drawable.loading05, R.drawable.loading06, R.drawable.loading07, R.drawable.loading08, R.drawable.loading09, R.drawable.loading10,
                R.drawable.loading11, R.drawable.loading12, R.drawable.loading13, R.drawable.loading14, R.drawable.loading15, R.drawable.loading16,
                R.drawable.loading17, R.drawable.loading18, R.drawable.loading19, R.drawable.loading20, R.drawable.loading21, R.drawable.loading22,
                R.drawable.loading23, R.drawable.loading24, R.drawable.loading25, R.drawable.loading26, R.drawable.loading27, R.drawable.loading28,
                R.drawable.loading29, R.drawable.loading30, R.drawable.loading31, R.drawable.loading32, R.drawable.loading33, R.drawable.loading34,
                R.drawable.loading35, R.drawable.loading36, R.drawable.loading37, R.drawable.loading38, R.drawable.loading39, R.drawable.loading40,
                R.drawable.loading41, R.drawable.loading42, R.drawable.loading43, R.drawable.loading44, R.drawable.loading45, R.drawable.loading46,
                R.drawable.loading47, R.drawable.loading48, R.drawable.loading49, R.drawable.loading50, R.drawable.loading51, R.drawable.loading52,
                R.drawable.loading53, R.drawable.loading54, R.drawable.loading55, R.drawable.loading56, R.drawable.loading57, R.drawable.loading58,
                R.drawable.loading59};

        Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.account_login_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics so the window can be given the screen width in
        // pixels; the height stays as the theme and layout set it.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        lp.width = width;
        window.setAttributes(lp);
        ImageView load = (ImageView) dialog.findViewById(R.id.update_content);
        final FasterAnimationsContainer mFasterAnimationsContainer =
                new FasterAnimationsContainer(load);
        mFasterAnimationsContainer.addAllFrames(loadings, 41);

        // Playback starts at creation, not on show, and is stopped only by the dismiss listener
        // below, so a dialog that is built but never shown and never dismissed keeps animating.
        mFasterAnimationsContainer.start();

        final AnimationDrawable attackAnimation = (AnimationDrawable) load.getDrawable();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                mFasterAnimationsContainer.stop();
            }
        });
        return dialog;
    }

    /**
     * Plain text dialog on update_dialog; no buttons are wired here, so the caller attaches its
     * own handlers through the returned dialog.
     */
    public Dialog createYesNoDialog(Context context, String text) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.update_dialog);
        TextView textView = (TextView) dialog.findViewById(R.id.update_content);
        textView.setText(text);
        return dialog;
    }


    /**
     * Re-login prompt whose yes and no buttons get the caller's listeners directly; nothing here
     * dismisses the dialog, so those listeners must do it through the returned dialog.
     */
    public Dialog createReloginDialog(final Context context, View.OnClickListener yesListener, View.OnClickListener noListener) {

        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_relogin);

        View yes = dialog.findViewById(R.id.yes);
        View no = dialog.findViewById(R.id.no);
        yes.setOnClickListener(yesListener);
        no.setOnClickListener(noListener);
        return dialog;
    }

    /**
     * Reuses the re-login layout to show a resource message and shows it at once; only the no
     * button is wired, and it just dismisses.
     */
    public void createNumChangeDialog(Context context, int contentId) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_relogin);
        FontTextView content = (FontTextView) dialog.findViewById(R.id.content);
        content.setText(contentId);
        View no = dialog.findViewById(R.id.no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Full-screen sheet with two or three option rows filled from descList. The callback gets the
     * tapped row's index and its displayed text, and must be non-null because it is called without
     * a check.
     */
    public Dialog createListChooseDialog(Context context, final List<String> descList, final OnDialogListCallBack dialogListCallback) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.personal_choose);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.dialogFormBottomAnimation);
        TextView getFromCamara = (TextView) dialog.findViewById(R.id.phonefrom_camara);
        TextView link = (TextView) dialog.findViewById(R.id.chat_detail_link);
        TextView getFromPic = (TextView) dialog.findViewById(R.id.phonefrom_pic);
        // descList needs at least two entries or get(1) throws; entries past index 2 are ignored.
        getFromCamara.setText(descList.get(0));
        link.setText(descList.get(1));
        // With two entries the third row is hidden and the second row gets the background meant
        // for the last option; e.g. ["A","B"] shows A and B, and tapping B sends (1, "B").
        if (descList.size() < 3) {
            link.setBackgroundResource(R.drawable.p3_bg_popup_menu_options_3);
            link.setVisibility(View.VISIBLE);
            getFromPic.setVisibility(View.GONE);
        } else {
            link.setVisibility(View.VISIBLE);
            link.setBackgroundResource(R.drawable.p3_bg_popup_menu_options_2);
            getFromPic.setVisibility(View.VISIBLE);
            getFromPic.setText(descList.get(2));
        }
        TextView qucle = (TextView) dialog.findViewById(R.id.phonefrom_cancle);
        getFromCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogListCallback.onEnsureList(0, getFromCamara.getText());
            }
        });

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogListCallback.onEnsureList(1, link.getText());
            }
        });

        getFromPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogListCallback.onEnsureList(2, getFromPic.getText());
            }
        });

        qucle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The window fills the screen, so the area around the sheet belongs to rl_outside and a
        // tap there closes the dialog.
        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Single-action variant of the same sheet: the first row becomes the re-invite option, sending
     * (0, its text); the callback must not be null.
     */
    public Dialog createVCReInviteDialog(Context context, final OnDialogListCallBack dialogListCallback) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.personal_choose);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.dialogFormBottomAnimation);

        TextView reInvite = (TextView) dialog.findViewById(R.id.phonefrom_camara);
        reInvite.setBackgroundResource(R.drawable.p3_bg_popup_menu_options_cancel);
        reInvite.setText(R.string.vc_reinvite);
        reInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialogListCallback.onEnsureList(0, reInvite.getText());
            }
        });

        // The variable is reused: first to hide the third option row, then to hold the cancel row,
        // which only dismisses.
        TextView qucle = (TextView) dialog.findViewById(R.id.phonefrom_pic);
        qucle.setVisibility(View.GONE);
        qucle = (TextView) dialog.findViewById(R.id.phonefrom_cancle);
        qucle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Full-screen company picker backed by CompanyAdapter over the given list; tapping a row
     * dismisses and sends type 0 with the EntsBean at that position.
     */
    public Dialog createCompanyChooseDialog(Context context, final OnDialogListCallBack dialogListCallback, ArrayList<EntsBean> lists) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.company_choose);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.CustomDialog);
        ListView lv = (ListView) dialog.findViewById(R.id.companyListView);
        final CompanyAdapter adapter = new CompanyAdapter(context, lists);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dialog.dismiss();
                // A null callback is allowed here; the tap then only closes the picker.
                if (dialogListCallback != null) {
                    EntsBean entsBean = (EntsBean) adapter.getItem(position);
                    dialogListCallback.onEnsureList(0, entsBean);
                }
            }
        });
        TextView cancle = (TextView) dialog.findViewById(R.id.cancle);

        cancle.getPaint().setFakeBoldText(true);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Full-screen operation sheet whose three action rows send types 0, 1 and 2 with a null
     * parameter; a null callback only closes the sheet.
     */
    public Dialog createFormOperationDialog(Context context, final OnDialogListCallBack dialogListCallback) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.operation_choose);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.CustomDialog);
        TextView addJudgment = (TextView) dialog.findViewById(R.id.add_judge);
        TextView transferJudgment = (TextView) dialog.findViewById(R.id.transfer_judge);
        TextView  more_back = (TextView) dialog.findViewById(R.id.form_more_back);
        TextView  more_retain = (TextView) dialog.findViewById(R.id.retain);

        TextView cancle = (TextView) dialog.findViewById(R.id.cancle);
        addJudgment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(dialogListCallback!=null){
                    dialogListCallback.onEnsureList(0,null);
                }
            }
        });
        transferJudgment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(dialogListCallback!=null){
                    dialogListCallback.onEnsureList(1,null);
                }
            }
        });
        more_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(dialogListCallback!=null){
                    dialogListCallback.onEnsureList(2,null);
                }
            }
        });
        cancle.getPaint().setFakeBoldText(true);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Voice tip with yes and no buttons; setCancelable(false) below means the back key does not
     * close it, so one of the buttons must be used.
     */
    public Dialog createVoiceTipDialog(Context context, final OnDialogCallBack dialogCallBack) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_voice_tip);
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Yes calls onEnsure with an empty string and dismisses only when a callback was
                // given; with a null callback yes does nothing.
                if (dialogCallBack != null) {
                    dialogCallBack.onEnsure("");
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Reply dialog: yes sends the untrimmed text from the edit box to leftListener, no sends "" to
     * rightListener; both listeners must be non-null.
     */
    public Dialog voiceMsgReplyDialog(Context context, final OnDialogCallBack leftListener, final OnDialogCallBack rightListener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_voice_reply);
        final EditText editText = (EditText) dialog.findViewById(R.id.et_reply_text);
        dialog.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                leftListener.onEnsure(editText.getText().toString());
            }
        });
        dialog.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                rightListener.onEnsure("");
            }
        });
        return dialog;
    }

    /**
     * SQL-update progress dialog; unlike createLoadingDialog it sets the frame drawable in code,
     * so the cast below always sees the sql_update_frame drawable, which must be an animation
     * list.
     */
    public Dialog createUpdatingDialog(Context context) {
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.sql_updating_dialog);
        ImageView load = (ImageView) dialog.findViewById(R.id.update_content);
        load.setBackgroundResource(R.drawable.sql_update_frame);
        final AnimationDrawable attackAnimation = (AnimationDrawable) load.getBackground();
        attackAnimation.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                attackAnimation.stop();
            }
        });
        return dialog;
    }


    /**
     * Bottom sheet of country codes, full screen width. Each country button sends a string of "+
     * ", a space, then the digits, e.g. "+ 86", before dismissing; the last button hands over to
     * editOtherCountryNo.
     */
    public Dialog selectCountry(final Activity activity, final CountrySelectedListener countrySelectedListener) {


        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_country_select);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dm.widthPixels;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);
        // Tapping outside the sheet cancels it without calling the listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_china).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countrySelectedListener.onCountrySelectedListener("+ 86");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_taiwan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countrySelectedListener.onCountrySelectedListener("+ 886");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_america).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countrySelectedListener.onCountrySelectedListener("+ 1");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_korea).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countrySelectedListener.onCountrySelectedListener("+ 82");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_japan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countrySelectedListener.onCountrySelectedListener("+ 81");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_russia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countrySelectedListener.onCountrySelectedListener("+ 7");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_hk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countrySelectedListener.onCountrySelectedListener("+ 852");
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_other).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The activity is passed as the Context for the follow-up dialog, which is created
                // after this one is dismissed.
                editOtherCountryNo(activity, countrySelectedListener);
            }
        });
        return dialog;
    }

    /**
     * Free-entry dialog for a country code that is not in the list, shown at once. Input is
     * limited to digits by the input type.
     */
    public void editOtherCountryNo(final Context context, final CountrySelectedListener countrySelectedListener) {

        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_other_country_no);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        final EditText et_input_text = (EditText) dialog.findViewById(R.id.et_input_text);
        et_input_text.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = et_input_text.getText().toString().trim();
                // Blank or whitespace-only input leaves the dialog open and sends nothing.
                if (TextUtils.isEmpty(text)) {
                    return;
                }
                // Uses the same "+ " prefix as the fixed buttons, so typing " 44 " sends "+ 44".
                countrySelectedListener.onCountrySelectedListener("+ " + text);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Bottom "more" sheet for the login screen. It takes an AppCompatActivity because
     * RxPermissions is built from a FragmentActivity.
     */
    public Dialog moreDialog(final AppCompatActivity activity, final String regCode, final SwitchAccountListener switchAccountListener) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_more);
        dialog.setCanceledOnTouchOutside(true);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dm.widthPixels;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_switch_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called before the dismiss, so it runs while the sheet is still
                // showing.
                switchAccountListener.onSwitchAccountListener();
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, RegisterActivity.class);
                // The registration screen always gets the fixed verification-code extra; the
                // invitation code is added only when regCode is non-empty, so null and "" both
                // omit it.
                intent.putExtra("key_verification_code", "zc_key");
                if (!TextUtils.isEmpty(regCode)) {
                    intent.putExtra("key_invitation_code", regCode);
                }
                ActivityTrans.startActivityRightIn(activity, intent);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_set_domain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RxPermissions rxPermission = new RxPermissions(activity);
                // Opens the secondary-domain screen only when storage-write permission is granted;
                // on denial nothing happens and the sheet stays open.
                rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(granted -> {
                            if (granted) {
                                ActivityTrans.startActivityRightIn(activity, new Intent(activity, SecondaryDomainActivity.class));
                                dialog.dismiss();
                            }
                        });
            }
        });
        return dialog;
    }

    /**
     * Reuses the dialog_more layout as a login-method picker: the switch and register buttons are
     * relabelled to phone login and server login and call the matching listener methods. Only
     * cancel and those two buttons get listeners here.
     */
    public Dialog switchAccountDialog(Activity activity, final SwitchAccountListener switchAccountListener) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_more);
        dialog.setCanceledOnTouchOutside(true);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dm.widthPixels;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final TextView btnSwitch = (TextView) dialog.findViewById(R.id.btn_switch_account);
        final TextView btnRegister = (TextView) dialog.findViewById(R.id.btn_register);

        btnSwitch.setText(activity.getResources().getString(R.string.phone_login));

        btnRegister.setText(activity.getResources().getString(R.string.server_login));

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccountListener.onPhoneLoginListener();
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchAccountListener.onServerNumLoginListener();
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Bottom form menu where one listener serves all five buttons, including cancel, so it has to
     * tell them apart by view id. Nothing here dismisses the dialog; the listener must do that
     * through the returned dialog.
     */
    public Dialog formMoreDialog(Activity activity, final View.OnClickListener listener) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_form_more);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dm.widthPixels;
        layoutParams.gravity = Gravity.BOTTOM;
        window.setAttributes(layoutParams);

        dialog.findViewById(R.id.btn_cancel).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_form_more_turn).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_form_more_add).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_form_more_back).setOnClickListener(listener);
        dialog.findViewById(R.id.btn_form_more_retain).setOnClickListener(listener);
        return dialog;
    }



    /**
     * Approve-or-refuse dialog for a form, full screen width. The OK button passes formType, the
     * trimmed comment and the toggle state to the callback, which must be non-null, and then
     * dismisses.
     */
    public Dialog formChoiceDialog(Activity activity, final String formType, String text, boolean isSelect, final OnFormChoiceCallBack onFormChoiceCallBack) {
        final Dialog dialog = new Dialog(activity, R.style.dialog);
        dialog.setContentView(R.layout.dialog_form_choice);

        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = dm.widthPixels;
        window.setAttributes(layoutParams);

        final EditText contentEdit = (EditText) dialog.findViewById(R.id.et_form_choice);
        RelativeLayout rlRefuse = (RelativeLayout) dialog.findViewById(R.id.rl_refuse);
        final ImageView ivRefuse = (ImageView) dialog.findViewById(R.id.iv_wrong);
        TextView tvOk = (TextView) dialog.findViewById(R.id.tv_ok);
        // The toggle starts from isSelect and flips on each tap; its current state is what reaches
        // the callback as isWrong.
        ivRefuse.setSelected(isSelect);
        contentEdit.setText(text);
        ivRefuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ivRefuse.setSelected(!ivRefuse.isSelected());
            }
        });

        // Only the exact string "N" selects the refuse style and shows the toggle row. Any other
        // value, null included, uses the agree style; the toggle row is then hidden, but its
        // initial isSelect state is still reported.
        if ("N".equals(formType)) {
            rlRefuse.setVisibility(View.VISIBLE);
            tvOk.setText(activity.getResources().getString(R.string.form_footbar_refuse));
            tvOk.setTextColor(activity.getResources().getColor(R.color.color_form_refuse));
        } else {
            rlRefuse.setVisibility(View.GONE);
            tvOk.setTextColor(activity.getResources().getColor(R.color.color_form_agree));
            tvOk.setText(activity.getResources().getString(R.string.form_footbar_agree));
        }
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFormChoiceCallBack.formChoiceCallBack(formType, contentEdit.getText().toString().trim(), ivRefuse.isSelected());
                dialog.dismiss();
            }
        });

        return dialog;
    }

    /**
     * Full-screen friend-delete sheet: the first row shows resTitle, the second shows resDelete,
     * and tapping it sends type 1 with a null parameter. isInDao picks the color of the delete
     * row.
     */
    public Dialog createDelFriendDialog(Context context, int resTitle, int resDelete, boolean isInDao, final OnDialogListCallBack dialogListCallback) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.personal_friend_del);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.dialogFormBottomAnimation);
        dialog.setCanceledOnTouchOutside(true);
        TextView getFromCamara = (TextView) dialog.findViewById(R.id.phonefrom_camara);
        // the title row swallows clicks without acting
        getFromCamara.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView link = (TextView) dialog.findViewById(R.id.phonefrom_pic);
        getFromCamara.setText(resTitle);
        link.setText(resDelete);
        link.setTextColor(context.getResources().getColor(isInDao ? R.color.person_friend_del : R.color.color_7));
        TextView qucle = (TextView) dialog.findViewById(R.id.phonefrom_cancle);

        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (dialogListCallback != null) {
                    dialogListCallback.onEnsureList(1, null);
                }
            }
        });

        qucle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Full-screen hint showing the given text; the close button and the outer area both dismiss
     * it.
     */
    public Dialog createFriendHintDialog(Context context, String text) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.personal_friend_hint);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView textView = (TextView) dialog.findViewById(R.id.content);
        textView.setText(text);
        dialog.findViewById(R.id.rl_outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;

    }

    /**
     * Confirmation dialog whose subtitle is the system_setup_sure_number_msg string followed
     * directly by subTitle, with no separator added. Only the cancel button is wired here.
     */
    public Dialog createYNTitleDialog(Context context, String subTitle) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.title_content_yn);
        TextView textView1 = (TextView) dialog.findViewById(R.id.sub_title);
        textView1.setText(context.getString(R.string.system_setup_sure_number_msg) + subTitle);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Resource-based variant that sets the title, message and ensure-button label; as in the other
     * overload, only cancel is wired.
     */
    public Dialog createYNTitleDialog(Context context, int title, int msg, int btnYes) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.title_content_yn);

        TextView textView = (TextView) dialog.findViewById(R.id.sub_title);
        textView.setText(msg);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        FontTextView contentTv = (FontTextView) dialog.findViewById(R.id.title);
        FontTextView btnTv = (FontTextView) dialog.findViewById(R.id.btn_ensure);
        contentTv.setText(title);
        btnTv.setText(btnYes);

        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Full-screen rename dialog where only cancel is wired; the input and confirm handling stay
     * with the caller.
     */
    public Dialog createFriendRenameDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.friend_rename);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Same pattern as createFriendRenameDialog on the baidu_com_rename layout: only cancel is
     * wired.
     */
    public Dialog createBaiduRenameDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.baidu_com_rename);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Full-screen notice with a resource title and a text message, shown at once; its single
     * button only dismisses.
     */
    public void forgetPwdServer(Context context, int title, String msg) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.forget_pwd_server);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        TextView tv_title = (TextView) dialog.findViewById(R.id.title);
        tv_title.setText(title);
        TextView tv_msg = (TextView) dialog.findViewById(R.id.msg);
        tv_msg.setText(msg);
        dialog.findViewById(R.id.know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Resolves the message resource with the given context and delegates to the String overload.
     */
    public void forgetPwdServer(Context context, int title, int msg) {
        forgetPwdServer(context, title, context.getString(msg));
    }


    /**
     * Full-screen privacy tip; only the reselection button is wired, and it just dismisses.
     */
    public Dialog privacyTipDialog(Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_privacy_tip);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.findViewById(R.id.btn_reselection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Full-screen bottom sheet with one action row. The optional varargs supply that row's label:
     * only fileName[0] is used, and with no arguments the layout's text stays. Tapping the row
     * calls onEnsure("") when a callback exists and always dismisses.
     */
    public Dialog createGagCancelDialog(Context context, final OnDialogCallBack dialogCallback, String... fileName) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_gag_cancel);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.dialogFormBottomAnimation);
        dialog.setCanceledOnTouchOutside(true);
        TextView gagCancel = (TextView) dialog.findViewById(R.id.gag_cancel);
        if (fileName != null && fileName.length > 0) {
            gagCancel.setText(fileName[0]);
        }
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.gag_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogCallback != null) {
                    dialogCallback.onEnsure("");

                }
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Full-screen list over a caller-supplied adapter; item clicks are not handled here, and
     * tapping view_out dismisses.
     */
    public Dialog createPhoneSelectDialog(Context context, BaseAdapter adapter) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_phone_select);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setWindowAnimations(R.style.dialogFormBottomAnimation);
        dialog.setCanceledOnTouchOutside(true);
        ListView listView = (ListView) dialog.findViewById(R.id.lv_phone);
        listView.setAdapter(adapter);
        dialog.findViewById(R.id.view_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Full-screen multi-form tip, shown at once, closed by its know button.
     */
    public void multiFormTipDialogShow(Context context) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_multi_form_tip);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.findViewById(R.id.know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Shown at once. The body is built in order: protocol_1, a clickable user_agreement link, a
     * clickable protocol_2 link, then protocol_3.
     */
    public void showProtocolDialog(final Context context, DialogManager.DialogClickListener dialogClickListener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.protocol_dialog);
        TextView cancel = (TextView) dialog.findViewById(R.id.protocol_cancel);
        TextView ensure = (TextView) dialog.findViewById(R.id.protocol_ensure);
        TextView content = (TextView) dialog.findViewById(R.id.protocol_content);
        // Clears the text so the appends below start from an empty body.
        content.setText("");
        content.append(MyApplication.getInstance().getString(R.string.protocol_1));
        TextViewSpan span = new TextViewSpan(MyApplication.getInstance().getString(R.string.user_agreement));
        // Opaque ARGB color for the link text; the same value is reused for the second link.
        span.setColor(0xff2B91D5);
        span.setOnClick(new TextViewSpan.OnClick() {

            @Override
            public void onTextViewSpanClick() {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "用户协议");
                // Both links open local asset pages in WebViewActivity with a fixed title extra.
                intent.putExtra("url", "file:///android_asset/web/agreement.html");
                ActivityTrans.startActivityRightIn(context, intent);
            }
        });
        content.append(span.getSpan());
        span = new TextViewSpan(MyApplication.getInstance().getString(R.string.protocol_2));
        span.setColor(0xff2B91D5);
        span.setOnClick(new TextViewSpan.OnClick() {

            @Override
            public void onTextViewSpanClick() {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("title", "隐私条款");
                intent.putExtra("url", "file:///android_asset/web/protocol.html");
                ActivityTrans.startActivityRightIn(context, intent);
            }
        });
        content.append(span.getSpan());
        // Without LinkMovementMethod the TextView does not dispatch clicks to the spans, and
        // neither link would react.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.append(MyApplication.getInstance().getString(R.string.protocol_3));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener neither button dismisses the dialog; with one, the dialog
                // closes before cancel or ensure is called.
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.cancel();
                }
            }
        });
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogClickListener != null) {
                    dialog.dismiss();
                    dialogClickListener.ensure();
                }
            }
        });
        dialog.show();
    }

    /**
     * Receives the protocol dialog's choice after the dialog has closed.
     */
    public interface DialogClickListener {

        void cancel();

        void ensure();
    }

    /**
     * formType is the type given to formChoiceDialog, reason is the trimmed comment, and isWrong
     * is the refuse toggle's state.
     */
    public interface OnFormChoiceCallBack {
        void formChoiceCallBack(String formType, String reason, boolean isWrong);
    }

    /**
     * type is the position of the tapped option (0, 1 or 2). parame is the row text in the option
     * sheets, the chosen EntsBean in the company picker, and null in the operation and
     * friend-delete sheets.
     */
    public interface OnDialogListCallBack {

        /**
         * Implementations should cast parame according to the dialog that produced it.
         */
        void onEnsureList(int type, Object parame);
    }

    /**
     * Shown callers pass "" or, in the voice reply dialog, the typed reply text.
     */
    public interface OnDialogCallBack {
        void onEnsure(String filePath);
    }


    /**
     * Full-screen download confirmation showing the given content, shown at once. Each of its
     * three buttons dismisses first and then calls the matching listener method; a null listener
     * just closes it.
     */
    public void showDownloadDialog(Context context, String content, final OnDownloadDialogListener listener) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dialog_download_confirm);
        TextView contentView = (TextView) dialog.findViewById(R.id.tv_content);
        contentView.setText(content);
        
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        
        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onYesClick();
                }
            }
        });
        
        dialog.findViewById(R.id.btn_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNoClick();
                }
            }
        });
        
        dialog.findViewById(R.id.btn_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCheckClick();
                }
            }
        });
        
        dialog.show();
    }

    /**
     * One method per button of the download dialog; each is called after the dialog has been
     * dismissed.
     */
    public interface OnDownloadDialogListener {
        void onYesClick();
        void onNoClick();
        void onCheckClick();
    }

}
