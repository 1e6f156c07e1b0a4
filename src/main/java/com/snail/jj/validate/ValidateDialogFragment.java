/*
 * Shows a captcha image with an input box. Tapping the image asks ValidateIntentService for a new
 * one, and the reply arrives on the Otto bus as a ValidateEvent that swaps in the new image and
 * uuid. Registration on the bus happens in onCreate and is undone in onDestroy, so events reach
 * the fragment only while it exists. Confirming passes the current uuid and the trimmed input to
 * the host Activity if it implements CallBack, then dismisses the dialog.
 */
package com.snail.jj.validate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.snail.jj.R;
import com.snail.jj.event.BusProvider;
import com.snail.jj.service.ValidateIntentService;
import com.snail.jj.utils.ToastUtil;
import com.squareup.otto.Subscribe;

/**
 * 图片验证码对话框：点击图片换一张，确定后把 uuid 和输入的验证码交给宿主 Activity（CallBack）
 */
public class ValidateDialogFragment extends DialogFragment {

    private static final String TAG = "ValidateDialogFragment";
    private static final String KEY_TYPE = "key_type";
    private static final String KEY_CODE = "key_code";
    private static final String KEY_UUID = "key_uuid";

    private int type;
    private String uuid;
    private Bitmap code;
    private ImageView iv_code;
    private EditText et_code;

    public interface CallBack {
        /**
         * @param uuid  验证码标识
         * @param code  用户输入的验证码
         */
        void onClick(String uuid, String code);
    }

    /**
     * Type, image and uuid travel in the arguments Bundle, since Bitmap is Parcelable, so they
     * survive fragment recreation; onCreate reads them back.
     */
    public static ValidateDialogFragment getInstance(int type, Bitmap code, String uuid) {
        ValidateDialogFragment fragment = new ValidateDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_TYPE, type);
        bundle.putParcelable(KEY_CODE, code);
        bundle.putString(KEY_UUID, uuid);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before onCreateDialog builds the dialog, which is why it sits in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.CustomDialog);
        Bundle bundle = getArguments();
        if (bundle != null) {
            type = bundle.getInt(KEY_TYPE);
            code = bundle.getParcelable(KEY_CODE);
            uuid = bundle.getString(KEY_UUID);
        }
        // Paired with unregister in onDestroy; without that, the bus would keep delivering to a
        // destroyed fragment.
        BusProvider.getInstance().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_validate, container, false);
        iv_code = view.findViewById(R.id.iv_validate_code);
        et_code = view.findViewById(R.id.et_validate_code);
        iv_code.setImageBitmap(code);
        iv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        view.findViewById(R.id.tv_validate_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state-loss variant avoids an IllegalStateException when the click arrives
                // after the Activity has saved its state.
                dismissAllowingStateLoss();
            }
        });
        view.findViewById(R.id.tv_validate_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = et_code.getText().toString().trim();
                // Empty or whitespace-only input shows a toast and leaves the dialog open.
                if (TextUtils.isEmpty(input)) {
                    ToastUtil.getInstance().showToastBottom(getContext(), getString(R.string.validate_code_empty));
                    return;
                }
                // If the host does not implement CallBack, the input is dropped, but the dialog
                // still closes.
                if (getActivity() instanceof CallBack) {
                    ((CallBack) getActivity()).onClick(uuid, input);
                }
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    private void refresh() {
        Context context = getContext();
        if (context != null) {
            // Only a request is sent here; the new image arrives later through onValidateEvent.
            context.startService(ValidateIntentService.newIntent(type, true));
        }
    }

    @Subscribe
    public void onValidateEvent(ValidateEvent event) {
        // Events not marked as dialog refreshes are ignored. A null iv_code means the view has not
        // been created yet, so there is nothing to update.
        if (!event.isDialog || iv_code == null) {
            return;
        }
        if (event.result == 0 && event.code != null) {
            uuid = event.uuid;
            code = event.code;
            iv_code.setImageBitmap(code);
            // Clearing the input stops an answer typed for the old image from being submitted with
            // the new uuid.
            et_code.setText("");
        } else if (!TextUtils.isEmpty(event.errorMsg)) {
            ToastUtil.getInstance().showToastBottom(getContext(), event.errorMsg);
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A stray tap outside cannot close the dialog; only its buttons or back can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
