/*
 * Shows a full-width dialog at the bottom of the screen with four buttons: custom reply, two
 * preset voice replies and cancel. Each button calls its own listener when one was passed to the
 * four-listener constructor; the one-argument constructor leaves every listener null. The preset
 * and cancel buttons then dismiss the dialog. The custom reply button leaves it open, so closing
 * it is up to its listener.
 */
package com.snail.jj.widget.vc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.snail.jj.R;

/**
 * 语音消息回复样式选择
 * <p>
 */

public class VCReplyDialog extends Dialog {

    private DlgPositive0Listener mPositive0Listener;
    private DlgPositive1Listener mPositive1Listener;
    private DlgPositive2Listener mPositive2Listener;
    private DlgNegativeListener mNegativeListener;

    public VCReplyDialog(Context context) {
        // No listeners are set here, so the preset and cancel buttons only dismiss the dialog and
        // custom reply does nothing.
        super(context, R.style.voice_msg_dialog);
    }

    public VCReplyDialog(Context context, DlgPositive0Listener mPositive0Listener,
                         DlgPositive1Listener mPositive1Listener, DlgPositive2Listener mPositive2Listener,
                         DlgNegativeListener mNegativeListener) {
        super(context, R.style.voice_msg_dialog);
        this.mPositive0Listener = mPositive0Listener;
        this.mPositive1Listener = mPositive1Listener;
        this.mPositive2Listener = mPositive2Listener;
        this.mNegativeListener = mNegativeListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The buttons are looked up below, so the content view must be set first.
        setContentView(R.layout.dlg_voice_msg);

        Window window = this.getWindow();

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // The window itself is 97% opaque, and with FLAG_DIM_BEHIND the screen behind it is dimmed
        // by 70%.
        layoutParams.alpha = 0.97f;
        layoutParams.dimAmount = 0.7f;
        // Full width with wrapped height, anchored to the bottom by setGravity.
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 窗口的位置
        window.setGravity(Gravity.BOTTOM);
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setWindowAnimations(R.style.voice_dialog_anim);

        // 自定义回复
        Button mBtnCustomReply = (Button) this.findViewById(R.id.dlg_reply_custom);
        mBtnCustomReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any listener may be null, so each button checks before calling it.
                if (mPositive0Listener != null) {
                    mPositive0Listener.onPositive0Click();
                }
            }
        });

        // 预设语音回复
        Button mBtnReply1 = (Button) this.findViewById(R.id.dlg_reply1);
        mBtnReply1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositive1Listener != null) {
                    mPositive1Listener.onPositive1Click();
                }
                VCReplyDialog.this.dismiss();
            }
        });

        // 预设语音回复
        Button mBtnReply2 = (Button) this.findViewById(R.id.dlg_reply2);
        mBtnReply2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPositive2Listener != null) {
                    mPositive2Listener.onPositive2Click();
                }
                VCReplyDialog.this.dismiss();
            }
        });

        // 取消
        Button mBtnCancel = (Button) this.findViewById(R.id.dlg_cancel);
        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNegativeListener != null) {
                    mNegativeListener.onNegativeClick();
                }
                VCReplyDialog.this.dismiss();
            }
        });
    }

    /**
     * There is one callback interface per button, so callers can pass a separate handler, or null,
     * for each.
     */
    public interface DlgPositive0Listener {
        void onPositive0Click();
    }

    public interface DlgPositive1Listener {
        void onPositive1Click();
    }

    public interface DlgPositive2Listener {
        void onPositive2Click();
    }

    public interface DlgNegativeListener {
        void onNegativeClick();
    }

}
