/*
 * Builds a non-cancelable dialog without a title, in code, with one full-width button for each
 * entry of ITEMS. Each button is wired to the listener at the same index. Tapping any button
 * dismisses the dialog first and then runs its listener.
 */
package com.snail.jj.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.snail.jj.R;

/**
 * 食堂就餐地点选择框：五个地点和一个取消，各自回调对应的监听
 */
public class CanteenLocationDialog extends Dialog {

    /**
     * Index i here pairs with index i of listeners. The order must match the constructor's
     * parameters, and both arrays must stay the same length, or onCreate reads past the end of
     * listeners.
     */
    private static final int[] ITEMS = {R.string.canteen_171, R.string.canteen_328, R.string.canteen_140,
            R.string.canteen_shiao, R.string.canteen_aojie, R.string.cancle};

    private final DlgClickListener[] listeners;

    public interface DlgClickListener {
        void onClickFunction();
    }

    public CanteenLocationDialog(Context context, DlgClickListener l171, DlgClickListener l328, DlgClickListener l140,
                                 DlgClickListener lShiao, DlgClickListener lAojie, DlgClickListener lCancel) {
        super(context);
        // Any listener may be null; its button then only dismisses the dialog.
        listeners = new DlgClickListener[]{l171, l328, l140, lShiao, lAojie, lCancel};
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < ITEMS.length; i++) {
            final DlgClickListener listener = listeners[i];
            Button button = new Button(getContext());
            button.setText(ITEMS[i]);
            button.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onClickFunction();
                }
            });
            root.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        // Back and outside taps do nothing, so the cancel entry is the way to close without
        // choosing a location.
        setCancelable(false);
    }
}
