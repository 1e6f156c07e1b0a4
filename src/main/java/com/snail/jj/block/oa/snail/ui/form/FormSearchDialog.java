/*
 * Full-screen dialog that searches approval forms of one type by keyword. When the keyboard's
 * search action fires with a non-empty key and a network connection, it hides the keyboard and
 * requests page 1 with up to 1000 matches. The host comes from FormManager.getHostByEntId(null),
 * and the reply is parsed with FormManager.parseFormJson. Results replace the adapter's list in
 * place, and an empty-result tip shows when nothing matched. The form type is saved and restored
 * so it survives recreation.
 */
package com.snail.jj.block.oa.snail.ui.form;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.snail.http.api.server.OAService;
import com.snail.http.base.ResultStringSubscriber;
import com.snail.jj.MyApplication;
import com.snail.jj.R;
import com.snail.jj.block.oa.snail.adapter.FormListViewAdapter;
import com.snail.jj.block.oa.snail.bean.Form;
import com.snail.jj.block.personal.SwitchLanguageUtil;
import com.snail.jj.utils.InputMethodUtils;
import com.snail.jj.utils.NetUtil;
import com.snail.jj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FormSearchDialog extends DialogFragment implements TextView.OnEditorActionListener {

    private EditText search_input;
    private TextView tv_cancel;

    private ListView lv_form_search;
    private TextView tv_empty;
    private FormListViewAdapter adapter;
    private List<Form> forms;
    private ProgressBar progressBar;
    private int type;

    /**
     * The framework recreates fragments through this no-argument constructor. type then starts at
     * 0 until onCreate restores the saved value.
     */
    public FormSearchDialog() {
    }

    public FormSearchDialog(int type) {
        this.type = type;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The current type is the default, so a bundle without the key keeps the constructor's
            // value.
            type = savedInstanceState.getInt("type", type);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_form_search, null, false);
        search_input = (EditText) v.findViewById(R.id.search_input);
        // Type 1 searches by form number, so it gets that hint. Other types keep the layout's
        // hint.
        if (type == 1) {
            search_input.setHint(MyApplication.getInstance().getString(R.string.search_form_num));
        }
        search_input.setOnEditorActionListener(this);
        tv_cancel = (TextView) v.findViewById(R.id.cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        lv_form_search = (ListView) v.findViewById(R.id.lv_form_search);
        tv_empty = (TextView) v.findViewById(R.id.tv_empty_tip);
        progressBar = (ProgressBar) v.findViewById(R.id.progress);
        forms = new ArrayList<>();
        // The adapter holds this same list object. search clears and refills it rather than
        // replacing it, then notifies the adapter.
        adapter = new FormListViewAdapter(getContext(), forms, type);
        lv_form_search.setAdapter(adapter);
        // Focus and the soft keyboard are requested 400 ms after the view is created instead of
        // immediately.
        search_input.postDelayed(new Runnable() {
            @Override
            public void run() {
                search_input.requestFocus();
                InputMethodManager inputMethodManager= (InputMethodManager) search_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.showSoftInput(search_input,InputMethodManager.SHOW_FORCED);
            }
        },400);
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(DialogFragment.STYLE_NO_TITLE);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // Together with MATCH_PARENT width and height, the dialog fills the screen from the top.
        layoutParams.gravity = Gravity.FILL_HORIZONTAL | Gravity.TOP;
        window.setAttributes(layoutParams);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // An empty key or no network returns true, consuming the action without a request. Other
        // actions, and the path that does search, return false.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            String key = search_input.getText().toString().trim();
            if(TextUtils.isEmpty(key)) return true;
            if (!NetUtil.isNetworkAvailable(getContext())) {
                ToastUtil.getInstance().showToastBottom(getContext(), R.string.network_error);
                return true;
            }
            InputMethodUtils.hide(search_input);
            search(key);
        }
        return false;
    }

    private void search(String key) {
        // Passing null as entId gives the only company's domain when exactly one is cached,
        // otherwise the default OA base URL. Page 1 with size 1000 returns the matches in one
        // batch.
        OAService.getFormsByEntId(FormManager.getInstance().getHostByEntId(null), type, 1, 1000, key, SwitchLanguageUtil.getInstance().getLocaleLanguage(), true, new ResultStringSubscriber(getContext()) {

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String jsonData) {
                List<Form> formList;
                // Starts as an empty map so a parse failure leaves "entities" null. The null check
                // below then shows an empty list and the empty tip.
                Map<String, Object> map = new HashMap<>();
                try {
                    map = FormManager.parseFormJson(type, jsonData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                formList = (List<Form>) map.get("entities");
                forms.clear();
                if (formList != null) {
                    forms.addAll(formList);
                }
                adapter.notifyDataSetChanged();
                if (forms.isEmpty()) {
                    tv_empty.setVisibility(View.VISIBLE);
                } else {
                    tv_empty.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
                // The progress bar shown in onStart is hidden here when the request completes.
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
