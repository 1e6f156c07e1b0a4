/*
 * A themed confirmation dialog that shows one message with a yes and a no button. Content, button
 * labels and listeners come from the constructors or setters and are read once in onCreate, which
 * runs on first show, so setter calls after that do not change the views. The yes button runs the
 * positive listener and then dismisses. The no button and a cancel both run the negative listener
 * and then dismiss, and either listener may be null.
 */
package com.snail.jj.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.snail.jj.R;

public class Dlg extends Dialog {


    public interface DlgPositiveListener {
        void onPositiveClick();
    }

    public interface DlgNegativeListener {
        void onNegativeClick();
    }

    /**
     * The one-argument constructor leaves everything null. A null content shows an empty message,
     * and a null label keeps the layout's text.
     */
    private String mContent;
    private String mPositive;
    private String mNegative;
    private DlgPositiveListener mPositiveListener;
    private DlgNegativeListener mNegativeListener;

    public Dlg(Context context) {
        super(context, R.style.dialog);
    }

    public Dlg(Context context, String content, DlgPositiveListener positiveListener, DlgNegativeListener mNegativeListener) {
        super(context, R.style.dialog);
        this.mContent = content;
        this.mPositiveListener = positiveListener;
        this.mNegativeListener = mNegativeListener;
    }

    public Dlg(Context context, String content, String positiveText, String negativeText, DlgPositiveListener positiveListener, DlgNegativeListener mNegativeListener) {
        super(context, R.style.dialog);
        this.mContent = content;
        this.mPositiveListener = positiveListener;
        this.mNegativeListener = mNegativeListener;
        this.mPositive = positiveText;
        this.mNegative = negativeText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dlg_custom);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The window is drawn at 97% opacity, and the area behind it is darkened by a 0.7 dim
        // amount, which only takes effect with FLAG_DIM_BEHIND.
        lp.alpha = 0.97f;
        lp.dimAmount = 0.7f;
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        TextView tvDialog = (TextView) findViewById(R.id.dlg_text);
        tvDialog.setText(mContent);

        final Button btn_yes = (Button) findViewById(R.id.dlg_yes);
        // When StringUtil.isNotBlank rejects the label, the text from dlg_custom stays on the
        // button; the no button below follows the same rule.
        if(StringUtil.isNotBlank(mPositive)) {
            btn_yes.setText(mPositive);
        }
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View await) {
                // The listener runs before dismiss, while the dialog is still showing.
                if (mPositiveListener != null) {
                    mPositiveListener.onPositiveClick();
                }
                dismiss();
            }
        });

        final Button btn_no = (Button) findViewById(R.id.dlg_no);
        if(StringUtil.isNotBlank(mNegative)) {
            btn_no.setText(mNegative);
        }
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View await) {
                if (mNegativeListener != null) {
                    mNegativeListener.onNegativeClick();
                }
                dismiss();
            }
        });

        // A cancel, such as from the back key, counts as a negative answer. Because this is set in
        // onCreate, it replaces any cancel listener a caller set before the first show.
        this.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mNegativeListener != null) {
                    mNegativeListener.onNegativeClick();
                }
                dismiss();
            }
        });
    }

    public String getmPositive() {
        return mPositive;
    }

    public void setmPositive(String mPositive) {
        this.mPositive = mPositive;
    }

    public String getmNegative() {
        return mNegative;
    }

    public void setmNegative(String mNegative) {
        this.mNegative = mNegative;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public DlgPositiveListener getmPositiveListener() {
        return mPositiveListener;
    }

    public void setmPositiveListener(DlgPositiveListener mPositiveListener) {
        this.mPositiveListener = mPositiveListener;
    }

    public DlgNegativeListener getmNegativeListener() {
        return mNegativeListener;
    }

    public void setmNegativeListener(DlgNegativeListener mNegativeListener) {
        this.mNegativeListener = mNegativeListener;
    }
}
