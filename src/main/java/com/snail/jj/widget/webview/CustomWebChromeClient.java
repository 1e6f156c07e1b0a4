/*
 * Replaces the WebView's file chooser with the FilePickerManager screen and shows page alert and
 * confirm calls in app dialogs. onShowFileChooser keeps the page's callback and starts the picker
 * for FLAG_CHOOSER_REQUEST. The hosting BaseWebViewActivity forwards its activity results to
 * onActivityResultFileChooser, which turns the picked paths into Uris and completes the callback.
 * The context must be a BaseWebViewActivity, because the picker is started from it by a cast.
 * Prompts keep the default WebView behaviour.
 */
package com.snail.jj.widget.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.snail.jj.R;
import com.snail.jj.block.login.ui.help.DialogManager;
import com.snail.jj.utils.CommonUtil;

import java.io.File;
import java.util.List;

import me.rosuh.filepicker.config.FilePickerManager;

/**
 * 带文件选择器的 webview 自定义
 *
 */
public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Differs from the picker request codes 2 and 5 handled by BaseWebViewActivity, since each
     * activity result is offered to all of those handlers.
     */
    public static final int FLAG_CHOOSER_REQUEST = 51426;
    private Context context;
    /**
     * The single pending chooser callback. A new chooser request replaces it, and it is cleared
     * once answered.
     */
    private ValueCallback<Uri[]> uploadFiles;

    public CustomWebChromeClient(Context context) {
        super();
        this.context = context;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadFiles = filePathCallback;
        openImageChooserActivity();
        // Returning true tells the WebView that the app will answer the callback itself.
        return true;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true means the app answers the result itself. The page's script stays paused
        // until the dialog calls confirm.
        showAlertDialog(context, message, result);
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        showJsConfirmDialog(context, message, result);
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue,result);
    }


    private void openImageChooserActivity() {
        FilePickerManager.INSTANCE.from((BaseWebViewActivity) context)
                .forResult(CustomWebChromeClient.FLAG_CHOOSER_REQUEST);
    }

    public void onActivityResultFileChooser(int requestCode, int resultCode, Intent data) {
        if (requestCode != FLAG_CHOOSER_REQUEST || uploadFiles == null) {
            return;
        }
        // Stays null on cancel or an empty pick, and a null value tells the WebView that the
        // chooser was cancelled.
        Uri uri[] = null;
        if (resultCode == Activity.RESULT_OK) {
            List<String> imagePaths = FilePickerManager.INSTANCE.obtainData();
            if (imagePaths != null && !imagePaths.isEmpty()) {
                int length = imagePaths.size();
                uri = new Uri[length];
                for (int i = 0; i < length; i++) {
                    // Builds one Uri per picked path, so three picked files give a three-element
                    // array in the order obtainData returns them.
                    uri[i] = CommonUtil.getUriForFile(new File(imagePaths.get(i)));
                }
            }
        }
        uploadFiles.onReceiveValue(uri);
        // Once cleared, any later result for this code is ignored until the page opens the chooser
        // again.
        uploadFiles = null;
    }


    private void showAlertDialog(Context context, String message, JsResult result) {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(R.layout.dlg_reset_pwd_timeout);
        Button btnQuit = (Button) dialog
                .findViewById(R.id.forget_quit);
        btnQuit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                result.confirm();
                dialog.dismiss();
            }
        });

        TextView mTestView = (TextView) dialog.findViewById(R.id.reset_pwd_tv);
        mTestView.setTextColor(context.getResources().getColor(R.color.personal_textcolor_name));
        mTestView.setText(message);
        btnQuit.setTextColor(context.getResources().getColor(R.color.theme_blue_1));
        btnQuit.setText(android.R.string.ok);
        // Cancelling the dialog, for example with back, also confirms, so the page resumes in that
        // case too.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                result.confirm();
            }
        });
        dialog.show();
    }

    private void showJsConfirmDialog(Context context, String message, JsResult result) {
        Dialog mUpdateDialog = DialogManager.getInstance().createYesNoDialog(context, message);
        TextView contentTextView = (TextView) mUpdateDialog.findViewById(R.id.update_content);

        TextView mUpdateCancle = (TextView) mUpdateDialog.findViewById(R.id.update_cancle);
        TextView mUpdateEnsure = (TextView) mUpdateDialog.findViewById(R.id.update_ensure);
        mUpdateCancle.setTextColor(context.getResources().getColor(R.color.theme_blue_1));
        mUpdateEnsure.setTextColor(context.getResources().getColor(R.color.theme_blue_1));
        mUpdateCancle.setText(android.R.string.cancel);
        mUpdateEnsure.setText(android.R.string.ok);
        mUpdateCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel makes the page's confirm() return false; the OK button below makes it
                // return true.
                result.cancel();
                mUpdateDialog.dismiss();
            }
        });

        mUpdateEnsure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                result.confirm();
                mUpdateDialog.dismiss();
            }
        });
        // Cancelling the dialog counts as choosing cancel.
        mUpdateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                result.cancel();
            }
        });
        mUpdateDialog.show();
    }
}
